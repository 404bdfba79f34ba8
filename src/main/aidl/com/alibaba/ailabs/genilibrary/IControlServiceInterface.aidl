package com.alibaba.ailabs.genilibrary;

// The agent's control service as other components bind it: sends an event to the cloud gateway.
interface IControlServiceInterface {
    void sendMessage(String eventName, String eventNs, String jsonPayload);
}
