// Stand-in for the host platform: listens to a label's tips.
package kd.bos.form.control.events;

public interface TipsListener {

    void beforeShowTips(BeforeShowTipsEvent evt);

    void afterShowTips(AfterShowTipsEvent evt);
}
