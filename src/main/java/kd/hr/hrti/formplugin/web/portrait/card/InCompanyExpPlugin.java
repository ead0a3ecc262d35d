/*
 * Builds an employee's in-company history card and pushes it as one data map to the custom control
 * "kdCompanyExp". afterBindData takes the "employee" id from this view's parameters, or from the
 * parent view's when absent. It then toggles the empty and data panels on a flag where true means
 * "no data". buildData reads the hire date and tenure and takes the card title from the parent
 * page cache. Three builders then append entries to a shared orbit list: position assignments,
 * job-level promotions and virtual-organization roles. Each also writes its count ("change",
 * "promote", "record") into the same data map. The merged list is sorted by start date before
 * being sent.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hrti.bussiness.application.ServiceFactory;
import kd.hr.hrti.bussiness.application.external.HrtiExternalService;
import kd.hr.hrti.bussiness.domain.portrait.enums.APositionTypeEnum;
import kd.hr.hrti.bussiness.domain.portrait.enums.InCompanyTypeEnum;

/**
 * 人物画像 - 在公司卡片
 */
public class InCompanyExpPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(InCompanyExpPlugin.class);

    private static final HrtiExternalService EXTERNAL_SERVICE = ServiceFactory.getService(HrtiExternalService.class);

    /**
     * 默认文案；
     */
    private final String DEFAULT_TITLE = ResManager.loadKDString("在司经历","InCompanyExpPlugin_5","hrmp-hrti-formplugin", new Object[0]);
    /**
     * 至今
     */
    private final String untilNowText = ResManager.loadKDString("至今","InCompanyExpPlugin_0","hrmp-hrti-formplugin", new Object[0]);

    /**
     * 至
     */
    private final String toText = ResManager.loadKDString("至","InCompanyExpPlugin_1","hrmp-hrti-formplugin", new Object[0]);


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        boolean empty = true;
        // This view's own parameters win; the parent view is consulted only when they lack an
        // employee id.
        if (CollectionUtils.isEmpty(customParams) || Objects.isNull(customParams.get("employee"))) {
            showParameter = this.getView().getParentView().getFormShowParameter();
            customParams = showParameter.getCustomParams();
            if (!CollectionUtils.isEmpty(customParams) && !Objects.isNull(customParams.get("employee"))) {
                // If the parent also has no employee id, empty stays true and only the empty panel
                // is shown.
                empty = buildKdCompanyExp(customParams);
            }
            getView().setVisible(empty, "emptyflex");
            getView().setVisible(!empty, "dataflex");
        }else {
            empty = buildKdCompanyExp(customParams);
            getView().setVisible(empty, "emptyflex");
            getView().setVisible(!empty, "dataflex");
        }
    }

    /**
     * 初始化在司卡片数据
     * @param customParams 参数
     * @return 是否有数据 true - 无数据 false - 有数据
     */
    private boolean buildKdCompanyExp(Map<String, Object> customParams) {
        long empId = Long.parseLong(String.valueOf(customParams.get("employee")));

        // An id of 0 is treated as "no employee", so the empty panel is shown without any query.
        if (empId == 0) {
            return true;
        }

        CustomControl kdCompanyExp = this.getView().getControl("kdCompanyExp");

        //初始化数据对象
        Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("code",200);
        sendData.put("success",true);
        sendData.put("eventName","loadData");
        sendData.put("eventStatus","init");
        // A fresh millisecond timestamp on every load makes each payload differ from the previous
        // one.
        sendData.put("times",System.currentTimeMillis());

        // buildData writes sendData["data"] only when it returns false, so the control receives
        // data only in that case.
        boolean empty = buildData(sendData, empId);
        if(!empty) {
            this.getView().setVisible(false, "flexpanelap");
            //设置组件数据
            kdCompanyExp.setData(sendData);
        }
        return empty;
    }


    private boolean buildData(Map<String, Object> sendData, long empId) {
        Map<String, Object> data = Maps.newHashMap();

        Map<String, Object> empInfo = EXTERNAL_SERVICE.getEmpentrel(empId);

        // The parent page cache holds a JSON map from card id to card JSON. Only entries whose
        // cardformnum is "hrti_incompanyexp" set the title, and if several match, the last one
        // iterated wins.
        String cache_allCardConfig = this.getView().getParentView().getPageCache().get("cache_allCardConfig");

        Map<String, String> allCardConfigMap = HRStringUtils.isEmpty(cache_allCardConfig)? Maps.newHashMap() : SerializationUtils.fromJsonString(cache_allCardConfig, Map.class);

        if(!CollectionUtils.isEmpty(allCardConfigMap)) {
            allCardConfigMap.forEach((cardId,cardInfo) -> {
                Map<String, String> cardInfoMap = SerializationUtils.fromJsonString(cardInfo, Map.class);
                String cardFormNum = cardInfoMap.get("cardformnum");
                if(HRStringUtils.equals(cardFormNum,"hrti_incompanyexp")) {
                    data.put("title", parseCardTitle(cardInfoMap.get("cardtitle")));
                }
            });
        }

        // The title is parsed before this check, but when no employment relation exists it is
        // discarded, because sendData is never filled.
        if(CollectionUtils.isEmpty(empInfo)) {
            return true;
        }
        //入职日期
        Date startDate = (Date) empInfo.get("startdate");

        //开始时间至当前日期的间隔时间
        Period p = Period.between(dateToLocalDate(startDate), LocalDate.now());

        // The day count shown is Period days plus one, counting the hire day itself. For example,
        // hire on the 15th and today the 20th, three years and two months later, gives Period 3y
        // 2m 5d, sent as year 3, month 2, day 6.
        data.put("startDate", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        //输出司龄：年
        data.put("year",p.getYears());
        //输出司龄：月
        data.put("month",p.getMonths());
        //输出司龄：日
        data.put("day",p.getDays()+1);
        //存放任职经历记录
        List<Map<String, Object>> orbitList = Lists.newArrayList();
        //任职经历信息
        buildEmpExpRecord(empId, data, orbitList);
        //人员职级信息记录
        buildEmpJobInfoRecord(empId, data, orbitList);
        //人员虚拟组织集合
        buildPersonCommWorkRecord(empId, data, orbitList);

        //将组织类型集合排序
        List<Map<String, Object>> sortOrbitList = orbitList.stream().sorted((o1, o2) -> {
            // Entries without a start date go last. Equal dates put entries carrying isPrimary
            // ahead of those without; otherwise the order is ascending by start date.
            if(o1.get("startDate") == null && o2.get("startDate") == null){
                return 0;
            }
            if(o1.get("startDate") == null) {
                return 1;
            }
            if(o2.get("startDate") == null) {
                return -1;
            }
            // Equal start dates fall to the tie-break. With two primary entries, or two without
            // the flag, the result is 0 and the stable sort keeps their insertion order: positions
            // first, then promotions, then roles.
            if(o2.get("startDate").equals(o1.get("startDate"))) {
                return Objects.isNull(o1.get("isPrimary")) ? (Objects.isNull(o2.get("isPrimary")) ? 0 : 1) : (Objects.isNull(o2.get("isPrimary")) ? -1 : 0);
            }
            return ((Date)o1.get("startDate")).compareTo((Date)o2.get("startDate"));
        }).collect(Collectors.toList());

        data.put("orbit", sortOrbitList);
        data.put("label","");
        sendData.put("data", data);

        // false tells the caller that data exists and the panels should switch.
        return false;
    }


    /**
     * 任职经历信息
     */
    private void buildEmpExpRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {
        HRBaseServiceHelper personExpService = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter empIdQFilter = new QFilter("employee", "=", empId);
        QFilter isCurrVersion = new QFilter("iscurrentversion", "=", "1");
        // Only rows of the current version are read; the field list must cover every property the
        // enum lookup below asks for.
        DynamicObject[] queryPerExpData = personExpService.query("startdate,enddate,postype_id,apositiontype,businessstatus,stdposition.name,job.name,position.name", new QFilter[]{empIdQFilter, isCurrVersion});
        List<Map<String, Object>> personExpInfo = Arrays.stream(queryPerExpData).map(value -> HRDynamicObjectUtils.convertDynamicObjectToMap(value)).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(personExpInfo)) {
            List<Long> posTypeIds = Lists.newArrayList(1010L,1020L,1030L,1040L);
            // List.contains compares with equals, so a row is kept only when its postype_id value
            // is a Long equal to one of these four ids.
            List<Map<String, Object>> filterPersonExpInfo = personExpInfo.stream().filter(value -> posTypeIds.contains(value.get("postype_id"))).collect(Collectors.toList());
            // Change count is records minus one, so the first assignment is not a change. One
            // record, or no matching records, gives 0.
            data.put("change", Math.max(filterPersonExpInfo.size()-1, 0));
            String mainTag = ResManager.loadKDString("[主]","InCompanyExpPlugin_2","hrmp-hrti-formplugin", new Object[0]);
            String partTimeTag = ResManager.loadKDString("[兼]","InCompanyExpPlugin_3","hrmp-hrti-formplugin", new Object[0]);
            filterPersonExpInfo.forEach(personExp -> {
                //任职经历记录对象
                Map<String, Object> personExpMap = Maps.newHashMap();
                // Each kept row becomes one orbit entry whose type comes from the position-type
                // id.
                InCompanyTypeEnum inCompanyTypeEnum = InCompanyTypeEnum.getEnumByPosTypeId(personExp.get("postype_id"));
                personExpMap.put("type", inCompanyTypeEnum.getType());
                //任职经历的开始时间
                personExpMap.put("startDate", personExp.get("startdate"));
                //获取岗位类型对应的属性名称
                String field = APositionTypeEnum.getEnumByType(personExp.get("apositiontype")).getFiled();
                // The property to read is chosen by the row's apositiontype, so one of the queried
                // name objects becomes the entry's description.
                DynamicObject aPosition = (DynamicObject)personExp.get(field);
                String strName = HRDyObjectPropUtil.getName(aPosition);
                if(inCompanyTypeEnum == InCompanyTypeEnum.PRIMARY){
                    // isPrimary is set only on primary assignments and is what the date tie-break
                    // in buildData looks at.
                    personExpMap.put("isPrimary", 1);
                    personExpMap.put("desc", mainTag+strName);
                }else if(inCompanyTypeEnum == InCompanyTypeEnum.PART_TIME){
                    personExpMap.put("desc", partTimeTag+strName);
                }else{
                    //任职经历中岗位名称
                    personExpMap.put("desc", strName);
                }
                String strStartDate = HRDateTimeUtils.format((Date)personExp.get("startdate"), "yyyy-MM-dd");
                // businessstatus "1" marks a still-active record, shown as start date plus "until
                // now"; any other status shows start "to" end.
                if("1".equals(personExp.get("businessstatus"))) {
                    //任职经历日期范围
                    personExpMap.put("timeRange", strStartDate+untilNowText);
                }else {
                    //任职经历结束时间
                    Date enddate = (Date)personExp.get("enddate");
                    String strEndDate = HRDateTimeUtils.format(enddate, "yyyy-MM-dd");
                    personExpMap.put("timeRange", strStartDate+toText+strEndDate);
                }
                orbitList.add(personExpMap);
        });
        } else {
            // No current rows at all still reports a change count of 0 so the control always
            // receives the key.
            data.put("change",0);
        }
    }


    /**
     * 人员职级信息记录
     */
    private void buildEmpJobInfoRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {
        //人员职级信息记录
        QFilter empIdQFilter = new QFilter("employee", "=", empId);
        QFilter isCurrVersion = new QFilter("iscurrentversion", "=", "1");

        HRBaseServiceHelper empjobService = new HRBaseServiceHelper("hrpi_empjobrel");
        DynamicObject[] queryEmpJobData = empjobService.query("startdate,enddate,businessstatus,joblevel.name", new QFilter[]{empIdQFilter, isCurrVersion});
        List<Map<String, Object>> employeeAttachInfo = Arrays.stream(queryEmpJobData).map(value -> HRDynamicObjectUtils.convertDynamicObjectToMap(value)).collect(Collectors.toList());

        //跳过最早的一条职级记录，其余记为晋升
        if(!CollectionUtils.isEmpty(employeeAttachInfo) && employeeAttachInfo.size() > 1) {
            // Sorted by start date ascending, then the earliest record is dropped. For example,
            // four level records give promote 3 and three promotion entries, while one record
            // gives promote 0 and no entries.
            List<Map<String, Object>> sortEmpAttachInfo = employeeAttachInfo.stream()
                    .sorted(Comparator.comparing(map -> (Date) map.get("startdate"))).collect(Collectors.toList())
                    .subList(1,employeeAttachInfo.size());
            data.put("promote",sortEmpAttachInfo.size());
            sortEmpAttachInfo.forEach(empJobInfo -> {
                //可能有多个任职经历，这里需要每次初始化
                Map<String, Object> empJobMap = Maps.newHashMap();
                //晋升
                empJobMap.put("type", InCompanyTypeEnum.RANK_PROMOTION.getType());
                empJobMap.put("startDate",empJobInfo.get("startdate"));
                // The description is the job level's name.
                empJobMap.put("desc",HRDyObjectPropUtil.getName(empJobInfo.get("joblevel")));
                String strStartDate = HRDateTimeUtils.format((Date) empJobInfo.get("startdate"), "yyyy-MM-dd");
                // Same active-status rule as for positions: "1" means the range is open-ended.
                if("1".equals(empJobInfo.get("businessstatus"))) {
                    empJobMap.put("timeRange", strStartDate+untilNowText);
                }else {
                    String strEndDate = HRDateTimeUtils.format((Date) empJobInfo.get("enddate"), "yyyy-MM-dd");

                    empJobMap.put("timeRange", strStartDate+toText+strEndDate);
                }
               orbitList.add(empJobMap);
            });
        }else {
            data.put("promote",0);
        }
    }

    /**
     * 人员虚拟组织集合
     */
    private void buildPersonCommWorkRecord(long empId, Map<String, Object> data, List<Map<String, Object>> orbitList) {
        //人员虚拟组织集合
        List<Map<String, Object>> personCommWorkRecords = EXTERNAL_SERVICE.getPersonCommWorkRecord(empId);
        if(!CollectionUtils.isEmpty(personCommWorkRecords)) {
            Date currDate = new Date();
            // An AtomicInteger is used because the nested lambdas cannot reassign a local counter.
            AtomicInteger num = new AtomicInteger(0);
            personCommWorkRecords.forEach(personCommWork -> {
                //人员获取虚拟组织名称
                Object commName = personCommWork.get("commName");
                //人员虚拟组织下角色集合
                List<Map<String, Object>> roleEntry = (List<Map<String, Object>>) personCommWork.get("roleEntry");
                roleEntry.forEach(roleEntryRow -> {
                    //生效开始日期
                    Date effectDate = (Date) roleEntryRow.get("effectDate");
                    // Only roles whose effective date is strictly before now are listed and
                    // counted; roles starting later are skipped entirely.
                    if(currDate.after(effectDate)) {
                        num.getAndIncrement();
                        //当前信息记录结束日期
                        Date expireDate = (Date) roleEntryRow.get("expireDate");
                        //人员虚拟组织下角色名称
                        String roleName = (String) roleEntryRow.get("roleName");
                        Map<String, Object> roleMap = Maps.newHashMap();
                        //特殊组织
                        roleMap.put("type", InCompanyTypeEnum.SPECIAL_ORG.getType());
                        roleMap.put("startDate", effectDate);
                        //虚拟组织类型名称 + 角色名称
                        roleMap.put("desc", commName+roleName);
                        String strStartDate = HRDateTimeUtils.format(effectDate, "yyyy-MM-dd");
                        //结束日期为空或晚于当前日期时显示至今
                        if(Objects.isNull(expireDate) || currDate.before(expireDate)) {
                            roleMap.put("timeRange", strStartDate+untilNowText);
                        }else {
                            String strEndDate = HRDateTimeUtils.format(expireDate, "yyyy-MM-dd");
                            roleMap.put("timeRange", strStartDate+toText+strEndDate);
                        }
                        orbitList.add(roleMap);
                    }
                });
            });
            // record is the number of roles included across all organizations, not the number of
            // organizations.
            data.put("record",num.get());
        }else {
            data.put("record",0);
        }
    }

    /**
     * 解析标题
     */
    private String parseCardTitle(String cardTitle) {
        // Any exception, such as a null or malformed title string, falls back to the default
        // title.
        try {
            LOG.info("cardTitle:{}",cardTitle);
            // All spaces are removed, including those inside titles, so "{zh_CN=My Title,
            // en_US=Card}" becomes "{zh_CN=MyTitle,en_US=Card}".
            String replaceStr = cardTitle.replaceAll(" ", "");
            // The first and last characters (the braces) are cut off, and the rest is split on
            // commas into key=value pairs.
            String[] titles = replaceStr.substring(1, replaceStr.length() - 1).split(",");

            // The key is the text before the first "=" and the value the text after it; for
            // duplicate language keys the first value is kept.
            Map<String, String> collect = Arrays.stream(titles).collect(Collectors.toMap(value -> value.trim().substring(0, value.indexOf("=")), value -> value.trim().substring(value.indexOf("=") + 1), (v1, v2) -> v1));
            String langTag = RequestContext.get().getLang().getLangTag();
            String title = collect.get(langTag);
            if(HRStringUtils.isEmpty(title)) {
                // A tag such as "zh-CN" that finds nothing is retried as "zh_CN" to match keys
                // written with underscores.
                title = collect.get(langTag.replace("-","_"));
            }
            return HRStringUtils.isEmpty(title)?DEFAULT_TITLE:title;
        }catch (Exception exception) {
            return DEFAULT_TITLE;
        }
    }


    /**
     * Convert Date to LocalDate
     *
     * @return LocalDate
     */
    private LocalDate dateToLocalDate(Date startDate) {
        // The conversion uses the system time zone, so the local date, and with it the tenure,
        // follow that zone's day boundary.
        return startDate.toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status so the card is always opened read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

}
