/*
 * The fixed set of levels passed with every state report; VpnStatus starts at LEVEL_NOTCONNECTED.
 */
package com.pelteza.proxy.sper.vplib.core;

/**
 * Levels of the VPN connection, as reported to VpnStatus.
 */
public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
}
