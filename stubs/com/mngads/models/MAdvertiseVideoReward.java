// Stand-in for the Bluestack SDK's video reward.
package com.mngads.models;

public class MAdvertiseVideoReward {
    private final String type;
    private final int amount;

    public MAdvertiseVideoReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
