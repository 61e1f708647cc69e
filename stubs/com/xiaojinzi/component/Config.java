// Stand-in for the xiaojinzi Component router's Config: the application and the start-up options of the router.
package com.xiaojinzi.component;

import android.app.Application;

public class Config {
    private final Application application;
    private final boolean autoRegisterModule;

    private Config(Builder builder) {
        application = builder.application;
        autoRegisterModule = builder.autoRegisterModule;
    }

    public static Builder with(Application application) {
        return new Builder(application);
    }

    public Application getApplication() {
        return application;
    }

    boolean isAutoRegisterModule() {
        return autoRegisterModule;
    }

    public static class Builder {
        private final Application application;
        private boolean autoRegisterModule;

        private Builder(Application application) {
            this.application = application;
        }

        /** Kept for the API; this router does not filter repeated routes. */
        public Builder useRouteRepeatCheckInterceptor(boolean use) {
            return this;
        }

        /** Kept for the API; this router does not filter repeated routes. */
        public Builder routeRepeatCheckDuration(long duration) {
            return this;
        }

        /** Kept for the API; this router does not warn about application contexts. */
        public Builder tipWhenUseApplication(boolean tip) {
            return this;
        }

        /** Kept for the API; this router always loads its module routers by name. */
        public Builder optimizeInit(boolean optimize) {
            return this;
        }

        public Builder autoRegisterModule(boolean autoRegisterModule) {
            this.autoRegisterModule = autoRegisterModule;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
