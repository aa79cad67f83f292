package com.ellevio.lib.util;

import com.ellevio.lib.types.DeviceType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Firmware version and serial number that the reader reports. The version text may start with a
 * device name ("ATS100 1.0.5") and holds a "major.minor[.patch]" number, which getVersionHexa
 * gives as 0x00MMmmpp, e.g. "1.0.5" -> 0x00010005.
 */
public class Version {

    private static final Pattern NUMBER = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private String mVersion = "";
    private String mSerialNo = "";
    private int mVersionHexa = 0;

    public void setVersion(String version) {
        mVersion = StringUtil.getNull(version);
        Matcher m = NUMBER.matcher(mVersion);
        mVersionHexa = m.find() ? (StringUtil.toInteger(m.group(1)) << 16) | (StringUtil.toInteger(m.group(2)) << 8)
                | (m.group(3) == null ? 0 : StringUtil.toInteger(m.group(3))) : 0;
    }

    public String getVersionString() {
        return mVersion;
    }

    public int getVersionHexa() {
        return mVersionHexa;
    }

    public void setSerialNo(String serialNo) {
        mSerialNo = StringUtil.getNull(serialNo);
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    /**
     * The device whose name starts the version text or, failing that, the serial number (case is
     * ignored; the longest name wins, so AT188N is not taken for AT188); Unknown otherwise.
     */
    public DeviceType getDeviceType() {
        DeviceType type = findDevice(mVersion);
        return type != DeviceType.Unknown ? type : findDevice(mSerialNo);
    }

    private static DeviceType findDevice(String text) {
        DeviceType type = DeviceType.Unknown;
        String upper = text.toUpperCase(Locale.US);
        for (DeviceType item : DeviceType.values()) {
            String name = item.toString().toUpperCase(Locale.US);
            if (item != DeviceType.Unknown && upper.startsWith(name)
                    && (type == DeviceType.Unknown || name.length() > type.toString().length())) {
                type = item;
            }
        }
        return type;
    }
}
