/*
 * Holds one trip type's totalled duration with its name and unit, as a plain mutable bean.
 */
package kd.wtc.wtam.common.model;

import java.math.BigDecimal;

/**
 * 一种出差类型的汇总：名称、单位、合计时长
 */
public class BusiTypeModel {
    private String name;
    private String unit;
    /**
     * Starts at zero, so a fresh model reads as zero before any setTime call.
     */
    private BigDecimal time = BigDecimal.ZERO;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getTime() {
        return time;
    }

    public void setTime(BigDecimal time) {
        this.time = time;
    }
}
