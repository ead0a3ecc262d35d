/*
 * Answers every relation lookup from the job entity hbjm_jobhr through one shared helper. Each
 * method filters jobs by ids at one level and reads the columns that link that level to another.
 * Because each row is a job, the same sequence-family or family-class pair can appear once for
 * every job that carries it.
 */
package kd.hr.hrti.bussiness.application.external.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrti.bussiness.application.external.HbjmJobApplicationService;

/**
 * 由职位（hbjm_jobhr）所属的体系、序列、职位族与职位类得出它们之间的关系
 */
public class HbjmJobApplicationServiceImpl implements HbjmJobApplicationService {

    /**
     * Created once when the class loads and reused by all four methods.
     */
    private static final HRBaseServiceHelper JOB_HELPER = new HRBaseServiceHelper("hbjm_jobhr");

    @Override
    public DynamicObject[] getScmAndSeqRelation(List<Long> jobScmIds) {
        return JOB_HELPER.query("jobscm,jobseq", new QFilter[]{new QFilter("jobscm", "in", jobScmIds)});
    }

    @Override
    public DynamicObject[] getFamilyBySeq(List<Long> jobSeqIds) {
        return JOB_HELPER.query("jobseq,jobfamily", new QFilter[]{new QFilter("jobseq", "in", jobSeqIds)});
    }

    @Override
    public DynamicObject[] getClassByFamily(List<Long> jobFamilyIds) {
        return JOB_HELPER.query("jobfamily,jobclass", new QFilter[]{new QFilter("jobfamily", "in", jobFamilyIds)});
    }

    @Override
    public DynamicObject[] getJobHrData(List<Long> jobIds) {
        return JOB_HELPER.queryFlat("id,jobseq,jobfamily,jobclass", new QFilter[]{new QFilter("id", "in", jobIds)});
    }
}
