/*
 * Registers an additional Yigo initiator. Its init starts a separate thread, named after this
 * class, that builds the static resource list, so init returns without waiting for that work.
 */
package com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.configer;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.bootstarter.impl.StaticResourceList;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ResourceVersionWarmUpConfiger {
	
	@Bean
	public YigoAdditionalInitiator warmUpYigoAdditionalInitiator() {
		return new YigoAdditionalInitiator() {
			
			@Override
			public void init(DefaultContext ctx) throws Throwable {
				//主动预热，减轻web服务启动以及用户访问首次的处理耗时
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						StaticResourceList.initResourceList();
					}
				}, ResourceVersionWarmUpConfiger.class.getSimpleName());
				// The thread is neither joined nor tracked. An exception thrown inside run stays
				// on that thread and never reaches the caller of init.
				t.start();
			}
		};
	}

}
