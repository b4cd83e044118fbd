/*
 * Maps a row of ota_vehicle_assignment through MyBatis-Plus, with the id generated by database
 * auto-increment. taskStatus is stored as a plain string here, while AssignmentView holds it as
 * TaskStatus.
 */
package com.jalmevia.ota.module.assignment.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.Instant;

import lombok.Data;

@Data
@TableName("ota_vehicle_assignment")
public class VehicleAssignmentEntity {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String vehicleId;
    private String releaseVersion;
    private String taskStatus;
    /**
     * FieldStrategy.ALWAYS writes this column on update even when it is null, so clearing the
     * timestamp also clears it in the table.
     */
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private Instant promptedAt;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private Instant confirmedAt;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private Instant startedAt;
    @TableField(updateStrategy = FieldStrategy.ALWAYS)
    private Instant finishedAt;
    /**
     * This field and lastMessage keep the default strategy, so a null value leaves the stored
     * column unchanged on update.
     */
    private Integer postponeCount;
    private String lastMessage;
}
