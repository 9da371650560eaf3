// Stand-in for the platform SDK's (MobSDK) colours of its own privacy-policy dialog.
package com.mob.commons.dialog.entity;

public class MobPolicyUi {
    private String backgroundColor;
    private String positiveBtnColor;
    private String negativeBtnColor;

    public static class Builder {
        private final MobPolicyUi ui = new MobPolicyUi();

        public Builder setBackgroundColorStr(String color) {
            ui.backgroundColor = color;
            return this;
        }

        public Builder setPositiveBtnColorStr(String color) {
            ui.positiveBtnColor = color;
            return this;
        }

        public Builder setNegativeBtnColorStr(String color) {
            ui.negativeBtnColor = color;
            return this;
        }

        public MobPolicyUi build() {
            return ui;
        }
    }
}
