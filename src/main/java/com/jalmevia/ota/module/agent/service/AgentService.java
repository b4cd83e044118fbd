/*
 * Contract for the agent-facing operations that AgentController calls, one method per endpoint.
 * Heartbeat and update check return dedicated responses, while report, confirm and postpone return
 * a generic ApiMessage acknowledgement.
 */
package com.jalmevia.ota.module.agent.service;

import com.jalmevia.ota.common.dto.ApiMessage;
import com.jalmevia.ota.module.agent.dto.HeartbeatResponse;
import com.jalmevia.ota.module.agent.dto.UpdateCheckResponse;
import com.jalmevia.ota.module.agent.param.HeartbeatParam;
import com.jalmevia.ota.module.agent.param.ReportParam;
import com.jalmevia.ota.module.agent.param.UpdateCheckParam;

public interface AgentService {
    HeartbeatResponse heartbeat(HeartbeatParam param);

    UpdateCheckResponse updateCheck(UpdateCheckParam param);

    ApiMessage report(ReportParam param);

    ApiMessage confirmUpgrade(UpdateCheckParam param);

    ApiMessage postponeUpgrade(UpdateCheckParam param);
}
