/*
 * Registers two Spring beans: a navbar package descriptor with name, caption, description, icon
 * and entry script, and a static reference indicator pairing the URL pattern that those relative
 * paths share with a matching classpath location.
 */
package com.vellelia.yigoee.ux.yigoimpl.navbars.minix;

import com.vellelia.yigo.ux.defination.classic.navbar.NavbarPackage;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MinixMenuTreeConfiguration {

	@Bean
	public NavbarPackage yigoUX_impl_navbar_Minix() {
		NavbarPackage tp = new NavbarPackage();
		tp.setName("yigo-minix");
		tp.setCaption("混合");
		tp.setDescription("主菜单混合显示在顶部和右侧");
		tp.setIconUrl("url(./ux-yigo-menutree-minix/navbar-yigo-minix.png)");//指向样式中的background url的逻辑或真实物理地址
		tp.setEntryScriptUrl("./ux-yigo-menutree-minix/index.js");
		return tp;
	}

	@Bean
	public StaticReferenceIndicator yigoUX_impl_staticReferenceIndicator_navbar_Minix() {
		// The URL pattern and the classpath pattern use the same folder name, so the icon and
		// index.js paths fall under this mapping.
		return new StaticReferenceIndicator(
				new String[] { "/ux-yigo-menutree-minix/**" }, 
				new String[] { "classpath*:/webapps/yigo/ux-yigo-menutree-minix/**" });
	}
}
