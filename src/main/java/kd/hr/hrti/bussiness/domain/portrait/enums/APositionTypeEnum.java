/*
 * Maps an assignment type code to one of the three position keys that getPersonInfo copies from
 * the primary position, together with a display text.
 */
package kd.hr.hrti.bussiness.domain.portrait.enums;

import java.util.Arrays;

/**
 * 任职类型：任职记录中岗位所在的字段及其说明
 */
public enum APositionTypeEnum {
    POSITION("1", "position", "岗位"),
    STDPOSITION("2", "stdposition", "标准岗位"),
    JOB("3", "job", "职位");

    private final String type;
    private final String filed;
    private final String desc;

    APositionTypeEnum(String type, String filed, String desc) {
        this.type = type;
        this.filed = filed;
        this.desc = desc;
    }

    /**
     * 未知或为空的类型按岗位处理
     */
    public static APositionTypeEnum getEnumByType(Object type) {
        // Compares string forms, so 2 and "2" both give STDPOSITION, while null becomes "null" and
        // falls back.
        return Arrays.stream(values()).filter(value -> value.type.equals(String.valueOf(type))).findFirst().orElse(POSITION);
    }

    public String getFiled() {
        return filed;
    }

    public String getDesc() {
        return desc;
    }
}
