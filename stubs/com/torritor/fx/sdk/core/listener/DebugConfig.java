// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk.core.listener;

import java.util.ArrayList;
import java.util.List;

public class DebugConfig {
    private final List<Config> configs = new ArrayList<>();
    private Config config;

    public DebugConfig(String... values) {
        for (String value : values) {
            configs.add(new Config(value));
        }
        config = configs.get(0);
    }

    public List<Config> getDebugConfigSet() {
        return configs;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(String value) {
        config = new Config(value);
    }

    public static class Config {
        private final String config;

        public Config(String config) {
            this.config = config;
        }

        public String getConfig() {
            return config;
        }

        @Override
        public String toString() {
            return config;
        }
    }
}
