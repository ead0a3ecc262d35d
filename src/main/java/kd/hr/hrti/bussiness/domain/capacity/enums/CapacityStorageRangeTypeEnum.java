/*
 * Pairs each range dimension with the string code getNumber returns, from "1" for job to "3" for
 * both.
 */
package kd.hr.hrti.bussiness.domain.capacity.enums;

/**
 * 能力库适用范围维度：职务、岗位、职务和岗位
 */
public enum CapacityStorageRangeTypeEnum {
    JOB("1"),
    POST("2"),
    JOBANDPOST("3");

    private final String number;

    CapacityStorageRangeTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
