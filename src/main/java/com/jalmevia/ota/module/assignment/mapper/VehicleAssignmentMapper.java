/*
 * Gives services MyBatis-Plus CRUD and wrapper-based queries over vehicle assignment rows,
 * registered as an injectable mapper.
 */
package com.jalmevia.ota.module.assignment.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.assignment.entity.VehicleAssignmentEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface VehicleAssignmentMapper extends BaseMapper<VehicleAssignmentEntity> {
}
