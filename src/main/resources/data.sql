INSERT IGNORE INTO sys_role (id, role_code) VALUES (1, 'SUPER_ADMIN'), (2, 'ADMIN'), (3, 'AGENT');

INSERT IGNORE INTO sys_user (id, username, password, nickname, status) VALUES
    (1, 'admin', MD5('admin123'), 'Administrator', 1),
    (2, 'agent', MD5('agent123'), 'Vehicle Agent', 1);

INSERT IGNORE INTO sys_user_role (user_id, role_id) VALUES (1, 1), (2, 3);
