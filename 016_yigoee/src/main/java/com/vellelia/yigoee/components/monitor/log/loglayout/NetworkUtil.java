/*
 * Finds and caches the machine's host name, IPv4 address and MAC address for log records. Each
 * public getter returns its cached value while that value is non-blank and before its expiry time.
 * Otherwise the getter recomputes the value and moves the expiry eight hours ahead, but only when
 * the new value is non-blank, so a blank result is looked up again on every call. Address lookups
 * scan the network interfaces and take a physical adapter first. Failing that, they take the first
 * adapter whose MAC prefix is in the VM table, and then the first virtual interface.
 */
package com.vellelia.yigoee.components.monitor.log.loglayout;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
	private static Logger logger = LoggerFactory.getLogger(NetworkUtil.class);

	private static String cachedHostName;

	/**
	 * Each of these *LoadTime fields holds an absolute expiry in milliseconds, not the time of
	 * loading; 0 means already expired.
	 */
	private static long hostNameLoadTime = 0L;

	private static String cachedIPv4;

	private static long ipv4LoadTime = 0L;

	private static String cachedMacAddress;

	private static long macAddressLoadTime = 0L;

	/**
	 * 28,800,000 ms is eight hours.
	 */
	private static final long INTERVAL_TIME = 28800000L;

	/**
	 * Once getLocalHost fails this stays false for the life of the JVM, so later refreshes rely
	 * only on HOSTNAME and may return blank.
	 */
	private static boolean supportInet = true;

	public static String getHost() {
		long curTime = System.currentTimeMillis();
		if (StringUtils.isNotBlank(cachedHostName) && curTime < hostNameLoadTime)
			return cachedHostName;
		// The HOSTNAME environment variable wins over the resolver lookup and is read again on
		// each refresh.
		cachedHostName = System.getenv("HOSTNAME");
		if (StringUtils.isNotBlank(cachedHostName)) {
			hostNameLoadTime = System.currentTimeMillis() + INTERVAL_TIME;
		} else if (supportInet) {
			try {
				cachedHostName = InetAddress.getLocalHost().getHostName();
				if (StringUtils.isNotBlank(cachedHostName)) {
					hostNameLoadTime = System.currentTimeMillis() + INTERVAL_TIME;
				}
			} catch (UnknownHostException e) {
				// On failure the blank value from HOSTNAME is returned as it stands.
				supportInet = false;
			}
		}
		return cachedHostName;
	}

	public static String getIp() {
		long curTime = System.currentTimeMillis();
		if (StringUtils.isNotBlank(cachedIPv4) && curTime < ipv4LoadTime) {
			return cachedIPv4;
		}
		// If no address is found, null is cached and the expiry is left as it was, so the next
		// call scans again.
		cachedIPv4 = getRealIp();
		if (StringUtils.isNotBlank(cachedIPv4)) {
			ipv4LoadTime = System.currentTimeMillis() + INTERVAL_TIME;
		}
		return cachedIPv4;
	}

	public static String getMacAddress() {
		long curTime = System.currentTimeMillis();
		if (StringUtils.isNotBlank(cachedMacAddress) && curTime < macAddressLoadTime)
			return cachedMacAddress;
		// Same caching rule as getIp, with the MAC address search.
		cachedMacAddress = getRealMacAddress();
		if (StringUtils.isNotBlank(cachedMacAddress)) {
			macAddressLoadTime = System.currentTimeMillis() + INTERVAL_TIME;
		}
		return cachedMacAddress;
	}

	/**
	 * A physical interface with an IPv4 address returns at once, while VM and virtual candidates
	 * only count after the whole scan. For example, if a VM adapter comes first in the enumeration
	 * and a physical one second, the physical one still wins.
	 */
	private static String getRealIp() {
		String vmMacNetIP = "";
		String virtualNetIP = "";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if (isPhyicalOnlyNet(networkInterface)) {
					String phyicalIP = formatIPv4(networkInterface.getInetAddresses());
					if (StringUtils.isNotBlank(phyicalIP)) {

						logger.debug("发现物理网卡 {}, 返回 IPv4 地址 {} 作为默认的应用实例 ID",
								networkInterface.toString(), phyicalIP);
						return phyicalIP;
					}
					// A physical interface that has only IPv6 addresses is skipped and not
					// considered as a VM or virtual candidate.
					continue;
				}
				if (isVMMacNet(networkInterface)) {
					if (StringUtils.isBlank(vmMacNetIP)) {
						// formatIPv4 returns null when there is no IPv4 address, and null counts
						// as blank, so a later VM interface can still fill this slot.
						vmMacNetIP = formatIPv4(networkInterface.getInetAddresses());
						logger.debug("发现 VM 网卡 {}, IPv4 地址为 {}", networkInterface.toString(), vmMacNetIP);
					}
					continue;
				}
				if ((isVirtualNet(networkInterface)) &&
						(StringUtils.isBlank(virtualNetIP))) {
					virtualNetIP = formatIPv4(networkInterface.getInetAddresses());
					logger.debug("发现虚拟网卡 {}, IPv4 地址为 {}", networkInterface.toString(), virtualNetIP);
				}
			}

			if (StringUtils.isNotBlank(vmMacNetIP)) {
				logger.debug("返回 VM 网卡 IPv4 地址为 {} 作为默认的应用实例 ID", vmMacNetIP);
				return vmMacNetIP;
			}

			if (StringUtils.isNotBlank(virtualNetIP)) {
				logger.debug("返回虚拟网卡 IPv4 地址为 {} 作为默认的应用实例 ID", virtualNetIP);
				return virtualNetIP;
			}

			// Null means no candidate was found; any exception during the scan is logged and also
			// yields null.
			return null;
		} catch (Exception e) {
			logger.error("网卡遍历过程出错: " + e.getMessage(), e);
		}
		return null;
	}

	private static String getRealMacAddress() {
		String vmMacNet = "";
		String virtualNet = "";
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				// Unlike the IP search, the first physical interface always returns here, because
				// its hardware address is non-empty and so formats to a non-blank string.
				if (isPhyicalOnlyNet(networkInterface)) {
					String mac = format(networkInterface.getHardwareAddress());
					logger.debug("发现物理网卡 {}, 返回 MAC 地址 {} 作为默认的应用实例 ID",
							networkInterface.toString(), mac);
					return mac;
				}
				if (isVMMacNet(networkInterface)) {
					if (StringUtils.isBlank(vmMacNet)) {
						vmMacNet = format(networkInterface.getHardwareAddress());
						logger.debug("发现 VM 网卡 {}, MAC 地址为 {}", networkInterface.toString(), vmMacNet);
					}
					continue;
				}
				if ((isVirtualNet(networkInterface)) &&
						(StringUtils.isBlank(virtualNet))) {
					// A virtual interface without a hardware address formats to "", so a later
					// virtual interface can replace it.
					virtualNet = format(networkInterface.getHardwareAddress());
					logger.debug("发现虚拟网卡 {}, MAC 地址为 {}", networkInterface.toString(), virtualNet);
				}
			}

			if (StringUtils.isNotBlank(vmMacNet)) {
				logger.debug("返回 VM 网卡 MAC 地址为 {} 作为默认的应用实例 ID", vmMacNet);
				return vmMacNet;
			}

			if (StringUtils.isNotBlank(virtualNet)) {
				logger.debug("返回虚拟网卡 MAC 地址为 {} 作为默认的应用实例 ID", virtualNet);
				return virtualNet;
			}
			return null;
		} catch (Exception e) {
			logger.error("网卡遍历过程出错: " + e.getMessage(), e);
		}
		return null;
	}

	private static boolean isVirtualNet(NetworkInterface input) {
		return input.isVirtual();
	}

	/**
	 * A physical interface and a VM interface both need a non-empty hardware address and must not
	 * be virtual, and they differ only in the prefix test, so the two are exclusive. Virtual
	 * interfaces fail both tests. A non-virtual interface with no hardware address matches none of
	 * the three checks and is ignored.
	 */
	private static boolean isPhyicalOnlyNet(NetworkInterface input) throws SocketException {
		byte[] hardwareAddress = input.getHardwareAddress();
		return (null != hardwareAddress)
				&& (hardwareAddress.length > 0)
				&& (!input.isVirtual())
				&& (!isVMMac(hardwareAddress));
	}

	private static boolean isVMMacNet(NetworkInterface input) throws SocketException {
		byte[] hardwareAddress = input.getHardwareAddress();
		return (null != hardwareAddress)
				&& (hardwareAddress.length > 0)
				&& (!input.isVirtual())
				&& (isVMMac(hardwareAddress));
	}

	// MAC address prefixes treated as virtual machine adapters
	private static final byte[][] invalidMacs = new byte[][] {
			new byte[] { 0, 5, 105 },
			new byte[] { 0, 28, 20 },
			new byte[] { 0, 12, 41 },
			new byte[] { 0, 80, 86 },
			new byte[] { 8, 0, 39 },
			new byte[] { 10, 0, 39 },
			new byte[] { 0, 3, -1 }, new byte[] { 0, 21, 93 } };

	/**
	 * Only the first three bytes are compared, so an address shorter than three bytes throws
	 * ArrayIndexOutOfBoundsException, which the callers' catch turns into a null result.
	 */
	private static boolean isVMMac(byte[] mac) {
		if (null == mac) {
			return false;
		}
		for (byte[] invalid : invalidMacs) {
			if ((invalid[0] == mac[0]) && (invalid[1] == mac[1]) && (invalid[2] == mac[2])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each byte becomes two lowercase hex digits, and the pairs are joined by hyphens, e.g. {0,
	 * 26, -1} gives "00-1a-ff" because -1 masks to 0xFF. A null array gives "".
	 */
	public static String format(byte[] source) {
		if (null == source) {
			return "";
		}
		List<String> hex = new ArrayList<>(source.length);
		for (byte input : source) {
			hex.add(String.copyValueOf(new char[] { Character.forDigit((input & 0xF0) >> 4, 16), Character.forDigit(input & 0xF, 16) }));
		}

		return StringUtils.join(hex, "-");
	}

	/**
	 * Returns the first Inet4Address in the enumeration's order, skipping IPv6 addresses, or null
	 * when there is none.
	 */
	private static String formatIPv4(Enumeration<InetAddress> inetAddressEnumeration) {
		while (inetAddressEnumeration.hasMoreElements()) {
			InetAddress inetAddress = inetAddressEnumeration.nextElement();
			if ((null != inetAddress) && ((inetAddress instanceof Inet4Address))) {
				return inetAddress.getHostAddress();
			}
		}
		return null;
	}
}
