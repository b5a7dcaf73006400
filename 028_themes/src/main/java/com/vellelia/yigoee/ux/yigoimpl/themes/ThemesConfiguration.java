/*
 * Registers two Spring beans for a blue, clean-style theme: a theme package describing its fonts
 * and stylesheet, and a mapping from the theme's web path to the resources on the classpath.
 */
package com.vellelia.yigoee.ux.yigoimpl.themes;

import com.vellelia.yigo.ux.defination.common.themes.ThemePackage;
import com.vellelia.yigoee.tech.bootsupport.web.enhancements.resver.model.StaticReferenceIndicator;

import java.util.Arrays;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 主题包配置类
 *
 */
@Configuration
public class ThemesConfiguration {
	
	/**
	 * 蓝色、简洁风格
	 */
	@Bean
	public ThemePackage yigoUX_impl_theme_TMS() {
		ThemePackage tp = new ThemePackage();
		tp.setName("tms-clean-blue");
		tp.setCaption("蓝色、简洁风格");
		tp.setDescription("修改自TMS系统项目主题");
		tp.setColorPalette(ThemePackage.ColorPalette.None);
		tp.setPlatformType(0xF);
		// Offers three font sizes in pixels, with the 14 px normal size marked by asFallback().
		tp.setFontSchemes(Arrays.asList(
				ThemePackage.FontScheme.buildWithPx("bigger", "较大", 16),
				ThemePackage.FontScheme.buildWithPx("normal", "正常", 14).asFallback(),
				ThemePackage.FontScheme.buildWithPx("smaller", "较小", 12)
			));
		tp.setVariablesCssUrl("./ux-yigo-tms-clean-blue/theme-tms-clean-blue.less");
		return tp;
	}
	
	@Bean
	public StaticReferenceIndicator yigoUX_impl_staticReferenceIndicator_TMS() {
		// The URL pattern covers the same folder as the variables stylesheet path above, and the
		// classpath* prefix lets that folder be found in every classpath root.
		return new StaticReferenceIndicator(
				new String[]{"/ux-yigo-tms-clean-blue/**"},
				new String[]{"classpath*:/webapps/yigo/ux-yigo-tms-clean-blue/**"}
				);
	}
	
}
