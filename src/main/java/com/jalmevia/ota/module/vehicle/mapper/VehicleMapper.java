package com.jalmevia.ota.module.vehicle.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.vehicle.entity.VehicleEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 车辆表 Mapper。
 */
@Mapper
public interface VehicleMapper extends BaseMapper<VehicleEntity> {
}
