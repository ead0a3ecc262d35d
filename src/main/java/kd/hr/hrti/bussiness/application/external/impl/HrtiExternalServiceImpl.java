/*
 * Reads portrait data from other apps' entities. Most readers call query for the rows and then
 * pass them to first or toMaps, which copy each row into a new HashMap through toMap. first keeps
 * only the first row and gives an empty map when there is none. Employee relation reads are
 * narrowed by the shared CURRENT_VERSION filter. A few methods return raw rows instead, and
 * getPersonInfo merges two queries into one map.
 */
package kd.hr.hrti.bussiness.application.external.impl;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;

/**
 * 从人员档案（hrpi_*）、标签（hrcs_labelobject）、面试（tsirm_interview）、任职资格（tdcs_cerrecord）
 * 与职级、职等方案（hbjm_*）读取画像数据。引用字段在结果中以 x_id（编码）与 x（名称）给出。
 */
public class HrtiExternalServiceImpl implements HrtiExternalService {

    /**
     * Compares iscurrentversion with the string "1"; listEmployeeAttachs, getPersonInfo and
     * getEmpentrel add it to their filters.
     */
    private static final QFilter CURRENT_VERSION = new QFilter("iscurrentversion", "=", "1");

    @Override
    public List<Map<String, Object>> listPersonAttachs(long personId, String entity) {
        // The caller names the entity, so any table with a person field can be read, and no
        // version filter applies.
        return toMaps(query(entity, new QFilter("person", "=", personId)));
    }

    /**
     * 当前版本的记录，在职（businessstatus 为 1）的在前，其余按开始日期从近到远
     */
    @Override
    public List<Map<String, Object>> listEmployeeAttachs(long employeeId, String entity) {
        // Because false sorts before true, the first key puts in-service rows first. For example,
        // an in-service row that started years ago comes before an ended one that started last
        // month. Within each group, null start dates go last.
        List<DynamicObject> rows = Arrays.stream(query(entity, new QFilter("employee", "=", employeeId), CURRENT_VERSION))
                .sorted(Comparator.comparing((DynamicObject row) -> !"1".equals(row.getString("businessstatus")))
                        .thenComparing(row -> row.getDate("startdate"), Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.toList());
        List<Map<String, Object>> maps = toMaps(rows.toArray(new DynamicObject[0]));
        if ("hrpi_empjobrel".equals(entity)) {
            // 未配置职级、职等方案时方案编码为 0
            maps.forEach(map -> {
                // toMap stores a null scheme reference as a plain null with no _id entry, so
                // putIfAbsent adds 0L here, while an existing id is kept.
                map.putIfAbsent("joblevelscm_id", 0L);
                map.putIfAbsent("jobgradescm_id", 0L);
            });
        }
        return maps;
    }

    @Override
    public Map<String, Object> queryPersonalInfo(Long personId) {
        return first(query("hrpi_personalinfo", new QFilter("person", "=", personId)));
    }

    @Override
    public DynamicObject queryTalaLabelMainObjId(long employeeId) {
        DynamicObject[] rows = query("hrcs_labelobject", new QFilter("employee", "=", employeeId));
        // Unlike the map readers, this returns the raw first row, and null when none exists.
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public Map<String, Object> getPersonContact(long personId) {
        return first(query("hrpi_percontact", new QFilter("person", "=", personId)));
    }

    /**
     * 人员基本信息，年龄由出生日期算出；行政组织、任职类型与岗位取自当前主任职
     */
    @Override
    public Map<String, Object> getPersonInfo(long personId) {
        // For an unknown person this map starts empty, gets no age, and still receives the five
        // position keys below.
        Map<String, Object> personInfo = first(query("hrpi_person", new QFilter("id", "=", personId)));
        // instanceof also skips a missing or null birthday, so age is then left out.
        if (personInfo.get("birthday") instanceof Date) {
            LocalDate birthday = ((Date) personInfo.get("birthday")).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            // Counts completed years only: someone one day before their 30th birthday gets 29.
            personInfo.put("age", Period.between(birthday, LocalDate.now()).getYears());
        }
        // The primary position is the current, in-service relation whose postype is 1010L, the id
        // of InCompanyTypeEnum.PRIMARY. If several rows match, only the first is used; if none
        // does, every copied key is null.
        Map<String, Object> primaryPosition = first(query("hrpi_empposorgrel", new QFilter("person", "=", personId),
                CURRENT_VERSION, new QFilter("businessstatus", "=", "1"), new QFilter("postype", "=", 1010L)));
        // Copies from toMap's output, so reference fields such as position arrive as names while
        // adminorg_id carries the id. APositionTypeEnum maps apositiontype to one of position,
        // stdposition or job.
        for (String key : new String[]{"adminorg_id", "apositiontype", "position", "stdposition", "job"}) {
            personInfo.put(key, primaryPosition.get(key));
        }
        return personInfo;
    }

    @Override
    public Map<String, Object> getEmpentrel(long employeeId) {
        return first(query("hrpi_empentrel", new QFilter("employee", "=", employeeId), CURRENT_VERSION));
    }

    /**
     * 人员所在的虚拟组织及其中的角色
     */
    @Override
    public List<Map<String, Object>> getPersonCommWorkRecord(long employeeId) {
        List<Map<String, Object>> records = new ArrayList<>();
        // Builds each map by hand instead of with toMap, keeping only the organization name and
        // the role rows; an employee with no rows gets an empty list.
        for (DynamicObject row : query("hrpi_pervirtualorg", new QFilter("employee", "=", employeeId))) {
            Map<String, Object> record = new HashMap<>();
            record.put("commName", row.getString("virtualorg.name"));
            List<Map<String, Object>> roleEntry = new ArrayList<>();
            for (DynamicObject roleRow : row.getDynamicObjectCollection("roleentry")) {
                Map<String, Object> role = new HashMap<>();
                role.put("effectDate", roleRow.getDate("effectdate"));
                role.put("expireDate", roleRow.getDate("expiredate"));
                role.put("roleName", roleRow.getString("role.name"));
                roleEntry.add(role);
            }
            record.put("roleEntry", roleEntry);
            records.add(record);
        }
        return records;
    }

    @Override
    public Map<String, Object> getEmployeeInfo(long employeeId) {
        return first(query("hrpi_employee", new QFilter("id", "=", employeeId)));
    }

    @Override
    public List<Map<String, Object>> getCandidateInterviewList(List<Long> candidateIds) {
        // Interviews of all the given candidates come back in one flat list, not grouped by
        // candidate.
        return toMaps(query("tsirm_interview", new QFilter("candidate", "in", candidateIds)));
    }

    /**
     * 任职资格变动记录，按申请时间排序
     */
    @Override
    public DynamicObject[] queryByEmpIdOrderByMs(long employeeId) {
        // Null submit times sort last, and the sort is stable, so rows with equal times keep their
        // query order.
        return Arrays.stream(query("tdcs_cerrecord", new QFilter("employee", "=", employeeId)))
                .sorted(Comparator.comparing((DynamicObject row) -> row.getDate("submittime"), Comparator.nullsLast(Comparator.naturalOrder())))
                .toArray(DynamicObject[]::new);
    }

    @Override
    public DynamicObject[] queryJobLevelScm(Long schemeId) {
        // Uses its own helper with queryFlat over the scheme's entry fields instead of query;
        // queryJobGradeScm does the same with the grade fields.
        return new HRBaseServiceHelper("hbjm_joblevelscm").queryFlat("id,entryentity.joblevel_enable,entryentity.joblevel_seq,"
                + "entryentity.entryboid,entryentity.joblevel_name", new QFilter[]{new QFilter("id", "=", schemeId)});
    }

    @Override
    public DynamicObject[] queryJobGradeScm(Long schemeId) {
        return new HRBaseServiceHelper("hbjm_jobgradescm").queryFlat("id,entryentity.jobgrade_enable,entryentity.jobgrade_seq,"
                + "entryentity.entryboid,entryentity.jobgrade_name", new QFilter[]{new QFilter("id", "=", schemeId)});
    }

    private static DynamicObject[] query(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query("id", filters);
    }

    /**
     * The empty result is a new mutable HashMap, so callers such as getPersonInfo can add keys to
     * it.
     */
    private static Map<String, Object> first(DynamicObject[] rows) {
        return rows.length == 0 ? new HashMap<>() : toMap(rows[0]);
    }

    /**
     * Keeps the input order, which the sort in listEmployeeAttachs relies on.
     */
    private static List<Map<String, Object>> toMaps(DynamicObject[] rows) {
        return Arrays.stream(rows).map(HrtiExternalServiceImpl::toMap).collect(Collectors.toList());
    }

    /**
     * 引用字段 x 给出 x_id（编码）与 x（名称），分录给出各行的映射
     */
    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        // A reference field becomes two entries: for example, adminorg gives adminorg_id holding
        // the referenced id and adminorg holding its name. A null reference is stored under its
        // own key only.
        row.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                map.put(key + "_id", ((DynamicObject) value).get("id"));
                map.put(key, ((DynamicObject) value).getString("name"));
            } else if (value instanceof DynamicObjectCollection) {
                // Entry collections become lists of maps by the same rules, recursing into nested
                // entries.
                map.put(key, ((DynamicObjectCollection) value).stream().map(HrtiExternalServiceImpl::toMap).collect(Collectors.toList()));
            } else {
                map.put(key, value);
            }
        });
        return map;
    }
}
