/*
 * Pairs each subject range type with its string code; the form's type field takes these codes, and
 * type "1" shows the general range panel.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

/**
 * 能力库主体适用范围类型：通用类、管理类、专业类
 */
public enum CapacityStorageTypeEnum {
    GENERAL("1"),
    MANAGEAL("2"),
    PROFESSIONAL("3");

    private final String number;

    CapacityStorageTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
