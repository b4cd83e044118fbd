INSERT IGNORE INTO sys_role (id, role_code) VALUES (1, 'SUPER_ADMIN'), (2, 'ADMIN'), (3, 'AGENT');

INSERT IGNORE INTO sys_user (id, username, password, nickname, status) VALUES
    (1, 'admin', '$2a$10$EsQ9n7CJRlq.DKGIe06t6eKuhvNw3w2ltCpY03HTm/9LpLebHgFwW', 'Administrator', 1),
    (2, 'agent', '$2a$10$DmzS12CRkQg9WKvYAjFZGehoOaotAmxUs7jty0p1rybkfjBYheoVC', 'Vehicle Agent', 1);

INSERT IGNORE INTO sys_user_role (user_id, role_id) VALUES (1, 1), (2, 3);
