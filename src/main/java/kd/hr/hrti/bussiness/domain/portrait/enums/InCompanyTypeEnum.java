/*
 * Lists the kinds of in-company experience with their display text. Only the first four carry a
 * position type id, and 1010L is the one getPersonInfo uses for the primary position.
 */
package kd.hr.hrti.bussiness.domain.portrait.enums;

import java.util.Arrays;
import java.util.Objects;

/**
 * 在司经历类型：任职类型对应的经历，以及职级晋升和特殊组织
 */
public enum InCompanyTypeEnum {
    PRIMARY(1010L, "主职"),
    PART_TIME(1020L, "兼职"),
    SECONDMENT(1030L, "借调"),
    TEMPORARY(1040L, "挂职"),
    RANK_PROMOTION(null, "职级晋升"),
    SPECIAL_ORG(null, "特殊组织");

    private final Long posTypeId;
    private final String type;

    InCompanyTypeEnum(Long posTypeId, String type) {
        this.posTypeId = posTypeId;
        this.type = type;
    }

    public static InCompanyTypeEnum getEnumByPosTypeId(Object posTypeId) {
        // Compares string forms, so 1020L, 1020 and "1020" all give PART_TIME. Unmatched ids,
        // including null, give null.
        return Arrays.stream(values()).filter(value -> value.posTypeId != null
                && Objects.equals(String.valueOf(value.posTypeId), String.valueOf(posTypeId))).findFirst().orElse(null);
    }

    public String getType() {
        return type;
    }
}
