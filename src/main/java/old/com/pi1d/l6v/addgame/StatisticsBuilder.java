/*
 * Builds one StatisticBean through chained setters and hands it to StatisticsManager on the
 * statistics thread pool. Calls go create, newBean, any with* setters, then upload or
 * uploadImmediate. Until newBean runs, every setter does nothing and both upload methods return
 * early. The background task reads the bean field when it runs, and prepare is an empty hook
 * called just before the isForbid check.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

import old.com.excelliance.staticslio.StatisticsManager;
import old.com.excelliance.staticslio.beans.StatisticBean;
import old.com.pi1d.l6v.ahi33xca.log.Logger2;

/**
 * 统计的建造类，用于建构StatisticBean。最好采用链式写法，方便维护。 <link> StatisticBean </link><br/>
 */
public class StatisticsBuilder {
    /**
     * Null until newBean runs; each with* method checks it and silently skips when it is missing.
     */
    private StatisticBean statisticBean;

    /**
     * Private, so instances come only from create.
     */
    private StatisticsBuilder() {

    }

    /**
     * @return 新建一个实例
     */
    public static StatisticsBuilder create() {
        return new StatisticsBuilder();
    }

    /**
     * 初始化一个StatisticBean实例
     *
     * @return 建造类
     */
    public StatisticsBuilder newBean() {
        // Replaces any bean already being built, dropping its values.
        statisticBean = new StatisticBean();
        return this;
    }

    /**
     * 设置第一个主键
     *
     * @param priKey1 主键
     * @return 建造类
     */
    public StatisticsBuilder withPriKey1(int priKey1) {
        if (statisticBean != null) {
            statisticBean.setPriKey1(priKey1);
        }
        return this;
    }

    /**
     * 设置第二个主键
     *
     * @param priKey2 主键
     * @return 建造类
     */
    public StatisticsBuilder withPriKey2(int priKey2) {
        if (statisticBean != null) {
            statisticBean.setPriKey2(priKey2);
        }
        return this;
    }

    /**
     * 设置第三个主键
     *
     * @param priKey3 主键
     * @return 建造类
     */
    public StatisticsBuilder withPriKey3(int priKey3) {
        if (statisticBean != null) {
            statisticBean.setPriKey3(priKey3);
        }
        return this;
    }

    /**
     * 设置第四个主键
     *
     * @param priKey4 主键
     * @return 建造类
     */
    public StatisticsBuilder withPriKey4(int priKey4) {
        if (statisticBean != null) {
            statisticBean.setPriKey4(priKey4);
        }
        return this;
    }

    /**
     * 塞一个数据 (只能记录1)
     *
     * @return 建造类
     */
    public StatisticsBuilder withIntKey0() {
        if (statisticBean != null) {
            // Always stores 1; no setter takes another value.
            statisticBean.setIntKey0(1);
        }
        return this;
    }

    /**
     * 设置描述
     *
     * @param description 描述
     * @return 建造类
     */
    public StatisticsBuilder withDescription(String description) {
        if (statisticBean != null) {
            statisticBean.description = description;
        }
        return this;
    }

    /**
     * 获取StatisticsManager，触发上传逻辑
     *
     * @param context Context
     */
    public void upload(final Context context) {
        if (context == null || statisticBean == null) {
            return;
        }
        // The task reads statisticBean from this builder when it runs, so calling newBean again
        // before then would send the new bean instead.
        ThreadPoolRecycler.executeStatistic(new Runnable() {
            @Override
            public void run() {
                // Runs before isForbid, so an override can change the bean before that check.
                prepare(statisticBean);
                // A forbidden bean is only logged at debug level and never reaches the manager.
                if (statisticBean.isForbid()) {
                    Logger2.logDebug("StatisticBean", "StatisticBean isForbid " + statisticBean.description);
                    return;
                }
                StatisticsManager instance = StatisticsManager.getInstance(context);
                if (instance != null) {
                    instance.uploadBean(statisticBean);
                }
            }
        });
    }

    /**
     * Empty here; both upload methods call it on the pool thread.
     */
    public void prepare(StatisticBean statisticBean) {

    }

    /**
     * 设置第一个字符串主键
     *
     * @param stringKey1 字符串主键
     * @return 建造类
     */
    public StatisticsBuilder withStringKey1(String stringKey1) {
        if (statisticBean != null) {
            statisticBean.setStringKey1(stringKey1);
        }
        return this;
    }

    /**
     * 设置第二个字符串主键
     *
     * @param stringKey2 字符串主键
     * @return 建造类
     */
    public StatisticsBuilder withStringKey2(String stringKey2) {
        if (statisticBean != null) {
            statisticBean.setStringKey2(stringKey2);
        }
        return this;
    }

    /**
     * 设置第一个时长
     *
     * @param submitDuration 时长
     * @return 建造类
     */
    public StatisticsBuilder withLongKey1(long submitDuration) {
        if (statisticBean != null) {
            statisticBean.setLongKey1(submitDuration);
        }
        return this;
    }

    /**
     * Same flow as upload, but hands the bean to uploadBeanImmediate instead of uploadBean.
     */
    public void uploadImmediate(final Context context) {
        // Logged on every call, even when nothing is uploaded.
        Logger2.logError("StatisticsBuilder", "buildImmediate ");
        if (context == null || statisticBean == null) {
            return;
        }

        ThreadPoolRecycler.executeStatistic(new Runnable() {
            @Override
            public void run() {
                prepare(statisticBean);
                if (statisticBean.isForbid()) {
                    Logger2.logDebug("StatisticsBuilder", "StatisticBean isForbid " + statisticBean.description);
                    return;
                }
                Logger2.logError("StatisticsBuilder", "buildImmediate: start");
                StatisticsManager instance = StatisticsManager.getInstance(context);
                if (instance != null) {
                    instance.uploadBeanImmediate(statisticBean);
                }
            }
        });
    }
}
