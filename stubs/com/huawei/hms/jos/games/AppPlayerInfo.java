// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.jos.games;

public class AppPlayerInfo {
    public String area;
    public String rank;
    public String role;
    public String sociaty;
    public String playerId;
}
