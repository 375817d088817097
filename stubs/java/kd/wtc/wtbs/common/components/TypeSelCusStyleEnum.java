// Stand-in for the platform class kd.wtc.wtbs.common.components.TypeSelCusStyleEnum: the style event the mobile pick pages are opened with.
package kd.wtc.wtbs.common.components;

public enum TypeSelCusStyleEnum {
    BUSITRIP("busitrip"), BUSITRAVEL("busitravel");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
