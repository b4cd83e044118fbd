/*
 * Contract for keeping a release assignment per vehicle: listing, bulk assigning, updating,
 * deleting and looking up by vehicle ID, recording postponement or confirmation of an upgrade, and
 * saving an assignment keyed by its vehicle ID.
 */
package com.jalmevia.ota.module.assignment.service;

import com.jalmevia.ota.common.model.VehicleAssignment;
import com.jalmevia.ota.module.assignment.param.AssignReleaseParam;

import java.util.List;

public interface AssignmentService {
    List<VehicleAssignment> listAssignments();

    List<VehicleAssignment> assignRelease(String releaseVersion, List<String> vehicleIds);

    VehicleAssignment updateAssignment(String vehicleId, AssignReleaseParam param);

    void deleteAssignment(String vehicleId);

    VehicleAssignment getAssignment(String vehicleId);

    VehicleAssignment markPostponed(String vehicleId, String message);

    VehicleAssignment markConfirmed(String vehicleId);

    VehicleAssignment saveAssignment(VehicleAssignment assignment);
}
