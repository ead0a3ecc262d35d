/*
 * Each lookup maps ids of one job hierarchy level to rows pairing them with the next level down;
 * getJobHrData gives each job's sequence, family and class.
 */
package kd.hr.hrti.bussiness.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 职位体系数据：体系、序列、职位族、职位类与职位的关系
 */
public interface HbjmJobApplicationService {

    DynamicObject[] getScmAndSeqRelation(List<Long> jobScmIds);

    DynamicObject[] getFamilyBySeq(List<Long> jobSeqIds);

    DynamicObject[] getClassByFamily(List<Long> jobFamilyIds);

    DynamicObject[] getJobHrData(List<Long> jobIds);
}
