/*
 * MyBatis-Plus mapper giving ReleaseServiceImpl its inherited CRUD and wrapper queries on release
 * rows.
 */
package com.jalmevia.ota.module.release.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.release.entity.ReleaseEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ReleaseMapper extends BaseMapper<ReleaseEntity> {
}
