// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): registers customisation classes.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public final class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
        advices.put(pointCut, adviceClass);
    }

    /** 新建绑定在 pointCut 上的定制类，没有绑定时为 null */
    public static Object newAdvice(PointCutEnum pointCut) {
        Class<?> adviceClass = advices.get(pointCut);
        try {
            return adviceClass == null ? null : adviceClass.getConstructor(Pointcut.class).newInstance(new Pointcut());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
