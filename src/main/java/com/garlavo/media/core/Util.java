/*
 * Stateless static helpers for lenient string parsing, monotonic timing, time formatting,
 * key/value splitting, data source checks, device and CPU reports from /proc and Build, and hex
 * conversion. The parsers fall back to 0, false or an empty string instead of throwing for bad
 * text. getCPUType chains getCPUInfo and findSubString to read the first "Features" line.
 * getProcessCpuRate samples getTotalCpuTime and getAppCpuTime twice, one second apart, and turns
 * the deltas into a percentage. No method keeps state between calls.
 */
package com.garlavo.media.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 此类包含一些基础类型转换的静态方法，系统，文件(CPU等)相关的接口
 */
public class Util {
    /**
     * A non-numeric string, including null, is logged and yields 0, so callers cannot tell a
     * failed parse from a real "0".
     */
    static public long String2long(String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty string returns 0 without logging, while other unparsable text is logged and also
     * returns 0.
     */
    static public int String2int(String str) {
        int result = 0;
        try {
            if (!str.isEmpty())
                result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only "1" or "true", in any letter case, count as true; everything else is false.
     */
    static public boolean String2bool(String str) {
        return str.compareToIgnoreCase("1") == 0 || str.compareToIgnoreCase("true") == 0;
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the first length bytes come
     * back unchanged as chars. If the encoding is unavailable the result is "".
     */
    static public String byteArray2String(byte[] data, int length) {
        String ret = "";
        try {
            ret = new String(data, 0, length, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    static public String charArray2String(char[] data, int length) {
        return new String(data, 0, length);
    }


    /**
     * System.nanoTime has an arbitrary origin, so these two values are only good for measuring
     * intervals, not for wall-clock time.
     */
    static public long currentMicroseconds() {
        return System.nanoTime() / 1000L;
    }

    static public long currentMilliseconds() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * An interrupt ends the sleep early and is not reported to the caller.
     */
    static public void msleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds, 0);
        } catch (InterruptedException e1) {
        }
    }

    /**
     * The result is in microseconds: frame 50 at 25 fps gives 1000000 * 50 / 25 = 2000000. A
     * frameRate of 0 throws ArithmeticException from the integer division.
     */
    static public long ConvertFrame2Time(long frame, int frameRate) {
        return 1000000 * frame / frameRate;
    }

    /**
     * True only when the new value sits in the top band of the 32-bit range while the old one is
     * still in the bottom band, e.g. old 0x00000010 and new 0x7F000001.
     */
    static public boolean IsInt32WrapAround(long old_value, long new_value) {
        return (new_value >= 0x7F000000L && old_value < 0x01000000L);
    }

    /**
     * ticks are milliseconds; the threshold compares whole seconds against 30 * 365 days.
     */
    static public String TicksToString(long ticks) {
        // 超过30年视为绝对时间，否则视为时长
        if (ticks / 1000 > 30L * 365 * 24 * 3600) {
            Date date = new Date(ticks);
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            return ft.format(date);
        } else {
            // Hours are not wrapped at 24: 3725000 ms is 3725 s and prints as "1:02:05".
            return String.format(Locale.getDefault(), "%d:%02d:%02d",
                    ticks / 1000 / 3600,
                    (ticks / 1000 / 60) % 60,
                    (ticks / 1000) % 60
            );
        }
    }

    /**
     * splitor1 is used as a regular expression by String.split, while splitor2 is matched
     * literally. "a=1&b=2" with "&" and "=" gives (a,1) and (b,2). Pairs with no separator or an
     * empty key are dropped, and the value starts one character after the separator's start.
     */
    static public ArrayList<DataType.KeyValue> splitKeyValues(String params, String splitor1, String splitor2) {
        ArrayList<DataType.KeyValue> list = new ArrayList<DataType.KeyValue>();
        if (params != null && params.length() > 0) {
            String[] split1 = params.split(splitor1);
            if (split1 != null && split1.length > 0) {
                for (String pair : split1) {
                    int pos = pair.indexOf(splitor2);
                    if (pos > 0) {
                        String key = pair.substring(0, pos);
                        String value = pair.substring(pos + 1);
                        list.add(new DataType.KeyValue(key, value));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Matching ignores letter case, the first match wins, and a missing key returns "" rather than
     * null.
     */
    static public String findKeyValue(ArrayList<DataType.KeyValue> args, String key) {
        for (DataType.KeyValue kv : args) {
            if (key.compareToIgnoreCase(kv.key) == 0) return kv.value;
        }
        return "";
    }

    /**
     * Both checks match anywhere in the lower-cased text, so query strings and mixed-case URLs are
     * accepted.
     */
    static public boolean isHLSDataSource(String path) {
        String url = path.toLowerCase();
        return (url.contains("http://") || url.contains("https://")) && url.contains(".m3u8");
    }

    static public boolean isOfflineMP4DataSource(String path) {
        String url = path.toLowerCase();
        return (url.startsWith("/") && url.contains(".mp4"));
    }

    /**
     * Lines are joined with "\n". On a read error the text collected so far is returned, which is
     * "" if the file could not be opened.
     */
    static public String getCPUInfo() {
        String str = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                str += line + "\n";
            }
            br.close();
        } catch (Exception e) {
            NLog.exception(e);
            e.printStackTrace();
        }
        return str;
    }

    static public DataType.CPUType getCPUType() {
        // findSubString returns text starting with the "Features" label itself, so a real flag is
        // never at index 0 and the > 0 tests are enough.
        String features = findSubString(getCPUInfo(), "Features", "\n");
        DataType.CPUType cpuType = DataType.CPUType.Unknown;
        if (features.indexOf("neon") > 0) {
            cpuType = DataType.CPUType.NEON;
        } else if (features.indexOf("vfpv3") > 0) {
            cpuType = DataType.CPUType.VFPV3;
        } else if (features.indexOf("vfp") > 0) {
            cpuType = DataType.CPUType.VFP;
        }
        return cpuType;
    }

    /**
     * The result includes start_label but stops before end_label, which is searched from start.
     * "Features : neon\nX" with "Features" and "\n" gives "Features : neon"; a missing end label
     * returns the rest of src.
     */
    static public String findSubString(String src, String start_label, String end_label) {
        String result = "";
        int start = src.indexOf(start_label);
        if (start >= 0) {
            int end = src.indexOf(end_label, start);
            if(end > 0){
                result = src.substring(start, end);
            }else{
                result = src.substring(start);
            }
        }
        return result;
    }

    /**
     * One "NAME : value" line per Build field, in a fixed order.
     */
    public static String getOSInfo() {
        String str = "";
        str += "ID  : " + Build.ID + "\n";
        str += "DISPLAY  : " + Build.DISPLAY + "\n";
        str += "PRODUCT  : " + Build.PRODUCT + "\n";
        str += "DEVICE : " + Build.DEVICE + "\n";
        str += "BOARD  : " + Build.BOARD + "\n";
        str += "MANUFACTURER  : " + Build.MANUFACTURER + "\n";
        str += "BRAND  : " + Build.BRAND + "\n";
        str += "MODEL  : " + Build.MODEL + "\n";
        str += "HARDWARE  : " + Build.HARDWARE + "\n";
        str += "SERIAL  : " + Build.SERIAL + "\n";
        str += "VERSION.RELEASE  : " + Build.VERSION.RELEASE + "\n";
        str += "VERSION.SDK_INT  : " + Build.VERSION.SDK_INT + "\n";
        return str;
    }

    // 比较浮点数是否相等。
    static boolean isDoubleEqual(double a, double b) {
        // Inclusive tolerance of 0.01 on either side: 1.005 and 1.0 are equal, 1.02 and 1.0 are
        // not.
        final double delta = 0.01;
        return a >= (b - delta) && a <= (b + delta);
    }

    /**
     * 获取进程cpu使用率
     *
     * @return float类型的进程占用的CPU百分比
     */
    public static float getProcessCpuRate() {
        // Blocks the calling thread for about one second between the two samples. If the total CPU
        // time is 50 and 450, and the process time is 10 and 30, the rate is 100 * 20 / 400 = 5.0.
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();
        // Float division by a zero total delta yields NaN or infinity instead of throwing.
        float cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
        return cpuRate;
    }

    /**
     * 获取总的CPU时间片段
     */
    public static long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")),
                    1000);
            // Only the first line, the aggregate "cpu" line, is read.
            String load = reader.readLine();
            reader.close();
            // The "cpu" label is followed by two spaces, so index 1 is empty and indexes 2 to 8
            // are user, nice, system, idle, iowait, irq and softirq.
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
    }

    /**
     * 获取本进程的cpu时间片段
     */
    public static long getAppCpuTime() {
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid
                    + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After splitting on single spaces, indexes 13 to 16 are utime, stime, cutime and cstime
        // in clock ticks, the same unit as /proc/stat.
        return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
    }

    public static byte[] fromHexString(final String s) {
        // Two characters make one byte, so a trailing odd character is ignored: "1aF" gives the
        // single byte 0x1A.
        int len = s.length() / 2;
        final byte[] byteResult = new byte[len];

        for (int i = 0; i < len; i++) {
            byteResult[i] = (byte) ((Character.digit(s.charAt(i * 2), 16) << 4)
                    | Character.digit(s.charAt(i * 2 + 1), 16));
        }
        return byteResult;
    }

    public static String toHexString(byte[] data) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            // Values below 0x10 get a leading zero so that every byte takes two lowercase digits,
            // e.g. {0x0A, 0xFF} becomes "0aff".
            if (v <= 0x0F) ret.append("0");
            ret.append(Integer.toHexString(v));
        }
        return ret.toString();
    }
}
