/* Stand-in for the game center SDK's app type (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType {
    online
}
