/*
 * Declares two Spring beans: a navbar package that places the main menu at the top, and an
 * indicator pairing the URL pattern its icon and script sit under with the classpath folder that
 * holds them.
 */
package com.vellelia.yigoee.ux.yigoimpl.navbars.top;

import com.vellelia.yigo.ux.defination.classic.navbar.NavbarPackage;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TopMenuTreeConfiguration {

	@Bean
	public NavbarPackage yigoUX_impl_navbar_Top() {
		NavbarPackage tp = new NavbarPackage();
		tp.setName("yigo-top");
		tp.setCaption("顶部");
		tp.setDescription("将主菜单显示在顶部");
		// Icon and entry script both use the ux-yigo-menutree-top prefix, which the indicator bean
		// below covers.
		tp.setIconUrl("url(./ux-yigo-menutree-top/navbar-yigo-top.png)");
		
		tp.setEntryScriptUrl("./ux-yigo-menutree-top/index.js");
		
		return tp;
	}
	
	@Bean
	public StaticReferenceIndicator yigoUX_impl_staticReferenceIndicator_navbar_Top() {
		return new StaticReferenceIndicator(
				new String[] {"/ux-yigo-menutree-top/**"},
				new String[] {"classpath*:/webapps/yigo/ux-yigo-menutree-top/**"});
	}
}
