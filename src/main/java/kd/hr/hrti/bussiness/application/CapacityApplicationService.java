package kd.hr.hrti.bussiness.application;

/**
 * 能力库应用服务
 */
public interface CapacityApplicationService {
}
