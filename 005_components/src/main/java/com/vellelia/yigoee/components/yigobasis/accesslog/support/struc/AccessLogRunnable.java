package com.vellelia.yigoee.components.yigobasis.accesslog.support.struc;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;

/**
 * 持有访问日志数据的异步处理任务基类
 *
 * <p>
 * 该类推荐使用方式：
 * <pre>
 *     public class AccessLogSaver extends AccessLogRunnable {
 *        public AccessLogSaver(AccessLogVO vo) {
 *          super(vo);
 *       }
 *       {@literal@}Override
 *       public void run() {
 *			// do what you want
 *       }
 *    }
 *    //在子类中可以通过如下的方式获取访问日志对象
 *    AccessLogVO vo = super.getAccessLogVO();
 * </pre>
 * </p>
 */
public abstract class  AccessLogRunnable implements Runnable {
    /**
     * Holds the reference passed to the constructor as is; subclasses read it through
     * getAccessLogVO() when run, possibly on another thread.
     */
    private AccessLogVO vo = null;

    /**
     * 构造函数
     * @param vo 访问日志对象
     */
    public AccessLogRunnable(AccessLogVO vo){
        this.vo = vo;
    }

    /**
     * @return 当前AccessLogVO对象
     */
    public AccessLogVO getAccessLogVO(){
        return this.vo;
    }
}
