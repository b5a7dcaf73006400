package com.vellelia.distro.tech.bootsupport.starter.beans;

/**
 * Stand-in for the host platform: its bean marks that the host's second start stage is present.
 */
public class YigoInitStage2 {
}
