/*
 * Builds the comprehensive summary request frame, a protobuf Frame whose Message holds the frame
 * header and a ComprehensiveRequest carrying fuel, pressure, temperature, voltage, catalyst, EGR
 * and oxygen-sensor statistics. Callers get an instance from create, which sets the header and a
 * placeholder VIN, write values into the public request object, then call toFrame. toFrame copies
 * every Request field into the protobuf builder without scaling or range checks, serializes the
 * message, and stores a checksum of those bytes next to it. The mutable request object is the only
 * state shared by create, the caller and toFrame, so each toFrame call reflects the values present
 * when it runs.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

/**
 * <b>类描述：</b>
 * 综合汇总指令<br/>
 */
public class ObdComprehensiveFrame extends BaseFrame {

    /**
     * Callers fill its fields after create and before toFrame; each int field left untouched is
     * sent as 0, the Java default, and toFrame reads the fields again on every call.
     */
    public Request request = new Request();

    /**
     * Private, so for other classes create is the only way to get an instance, and each such
     * instance has had initHeader called with this frame's protocol constant before toFrame reads
     * getFrameHeader.
     */
    private ObdComprehensiveFrame() {
        super();
    }

    public static ObdComprehensiveFrame create() {
        ObdComprehensiveFrame frame = new ObdComprehensiveFrame();
        frame.initHeader(Protocol.OBD_COMPREHENSIVE_1);

        // Protobuf string setters throw NullPointerException on null, and toFrame passes vinCode
        // straight to setVinCode, so this placeholder keeps toFrame from failing when the caller
        // supplies no VIN; setting vinCode back to null makes toFrame throw.
        frame.request.vinCode = "0";

        return frame;
    }

    /**
     * 1.封装消息体
     */
    @Override
    public DeviceProto.Frame toFrame() {

        // Fresh builders on every call, so toFrame can run repeatedly and each call yields an
        // independent Frame built from the current request values.
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.ComprehensiveRequest.Builder basicRequestBuilder =
                RequestProto.ComprehensiveRequest.newBuilder();
        // One setter per Request field, each copied as a raw int; Java names ending in s1 or s2
        // map to protobuf setters ending in S1 or S2, and the catalyst-2 setters appear in a
        // different order from the other groups, which is harmless because each setter targets its
        // own field by name. A field added to Request is not sent until a matching setter is added
        // here.
        basicRequestBuilder
                .setOilCmpAvg(request.oilCmpAvg)
                .setOilCmpMax(request.oilCmpMax)
                .setOilCmpMin(request.oilCmpMin)
                .setOilRemian(request.oilRemian)
                .setLongOilAvg1(request.longOilAvg1)
                .setLongOilAvg2(request.longOilAvg2)
                .setLongOilCurr1(request.longOilCurr1)
                .setLongOilCurr2(request.longOilCurr2)
                .setLongOilMax1(request.longOilMax1)
                .setLongOilMax2(request.longOilMax2)
                .setLongOilMin1(request.longOilMin1)
                .setLongOilMin2(request.longOilMin2)
                .setShortOilAvg1(request.shortOilAvg1)
                .setShortOilAvg2(request.shortOilAvg2)
                .setShortOilCurr1(request.shortOilCurr1)
                .setShortOilCurr2(request.shortOilCurr2)
                .setShortOilMax1(request.shortOilMax1)
                .setShortOilMax2(request.shortOilMax2)
                .setShortOilMin1(request.shortOilMin1)
                .setShortOilMin2(request.shortOilMin2)
                .setOilPressAvg(request.oilPressAvg)
                .setOilPressCurr(request.oilPressCurr)
                .setOilPressMax(request.oilPressMax)
                .setOilPressMin(request.oilPressMin)
                .setFireTemplateAvg(request.fireTemplateAvg)
                .setFireTemplateCurr(request.fireTemplateCurr)
                .setFireTemplateMax(request.fireTemplateMax)
                .setFireTemplateMin(request.fireTemplateMin)
                .setDoorTemplateAvg(request.doorTemplateAvg)
                .setDoorTemplateCurr(request.doorTemplateCurr)
                .setDoorTemplateMax(request.doorTemplateMax)
                .setDoorTemplateMin(request.doorTemplateMin)
                .setVacuumPressAvg(request.vacuumPressAvg)
                .setVacuumPressCurr(request.vacuumPressCurr)
                .setVacuumPressMax(request.vacuumPressMax)
                .setVacuumPressMin(request.vacuumPressMin)
                .setAirlPressAvg(request.airlPressAvg)
                .setAirlPressCurr(request.airlPressCurr)
                .setAirlPressMax(request.airlPressMax)
                .setAirlPressMin(request.airlPressMin)
                .setAirTemplateAvg(request.airTemplateAvg)
                .setAirTemplateCurr(request.airTemplateCurr)
                .setAirTemplateMax(request.airTemplateMax)
                .setAirTemplateMin(request.airTemplateMin)
                .setAirFlowAvg(request.airFlowAvg)
                .setAirFlowCurr(request.airFlowCurr)
                .setAirFlowMax(request.airFlowMax)
                .setAirFlowMin(request.airFlowMin)
                .setVoltageAvg(request.voltageAvg)
                .setVoltageCurr(request.voltageCurr)
                .setVoltageMax(request.voltageMax)
                .setVoltageMin(request.voltageMin)
                .setVoltageStatus(request.voltageStatus)
                .setColdTemplateAvg(request.coldTemplateAvg)
                .setColdTemplateCurr(request.coldTemplateCurr)
                .setColdTemplateMax(request.coldTemplateMax)
                .setColdTemplateMin(request.coldTemplateMin)
                .setSteamPressAvg(request.steamPressAvg)
                .setSteamPressCurr(request.steamPressCurr)
                .setSteamPressMax(request.steamPressMax)
                .setSteamPressMin(request.steamPressMin)
                .setCatalyzatorTemplateAvg(request.catalyzatorTemplateAvg)
                .setCatalyzatorTemplateCurr(request.catalyzatorTemplateCurr)
                .setCatalyzatorTemplateMax(request.catalyzatorTemplateMax)
                .setCatalyzatorTemplateMin(request.catalyzatorTemplateMin)
                .setCatalyzator2TemplateAvg(request.catalyzator2TemplateAvg)
                .setCatalyzator2TemplateMax(request.catalyzator2TemplateMax)
                .setCatalyzator2TemplateCurr(request.catalyzator2TemplateCurr)
                .setCatalyzator2TemplateMin(request.catalyzator2TemplateMin)
                .setCatalyzator3TemplateAvg(request.catalyzator3TemplateAvg)
                .setCatalyzator3TemplateCurr(request.catalyzator3TemplateCurr)
                .setCatalyzator3TemplateMax(request.catalyzator3TemplateMax)
                .setCatalyzator3TemplateMin(request.catalyzator3TemplateMin)
                .setCatalyzator4TemplateAvg(request.catalyzator4TemplateAvg)
                .setCatalyzator4TemplateCurr(request.catalyzator4TemplateCurr)
                .setCatalyzator4TemplateMax(request.catalyzator4TemplateMax)
                .setCatalyzator4TemplateMin(request.catalyzator4TemplateMin)
                .setEgrCurr(request.egrCurr)
                .setEgrAvg(request.egrAvg)
                .setEgrMax(request.egrMax)
                .setEgrMin(request.egrMin)
                .setStreamWashAvg(request.streamWashAvg)
                .setStreamWashCurr(request.streamWashCurr)
                .setStreamWashMax(request.streamWashMax)
                .setStreamWashMin(request.streamWashMin)
                .setOxygenMonitorPositionB1S1(request.oxygenMonitorPositionB1s1)
                .setOxygenMonitorPositionB1S2(request.oxygenMonitorPositionB1s2)
                .setOxygenMonitorPositionB2S1(request.oxygenMonitorPositionB2s1)
                .setOxygenMonitorPositionB2S2(request.oxygenMonitorPositionB2s2)
                .setOxygenMonitorPositionB3S1(request.oxygenMonitorPositionB3s1)
                .setOxygenMonitorPositionB3S2(request.oxygenMonitorPositionB3s2)
                .setOxygenMonitorPositionB4S1(request.oxygenMonitorPositionB4s1)
                .setOxygenMonitorPositionB4S2(request.oxygenMonitorPositionB4s2)
                .setOxygenMonitorVoltageO2S1(request.oxygenMonitorVoltageO2s1)
                .setOxygenMonitorVoltageO2S2(request.oxygenMonitorVoltageO2s2)
                .setOxygenMonitorVoltageO2S3(request.oxygenMonitorVoltageO2s3)
                .setOxygenMonitorVoltageO2S4(request.oxygenMonitorVoltageO2s4)
                .setOxygenMonitorVoltageO2S5(request.oxygenMonitorVoltageO2s5)
                .setOxygenMonitorVoltageO2S6(request.oxygenMonitorVoltageO2s6)
                .setOxygenMonitorVoltageO2S7(request.oxygenMonitorVoltageO2s7)
                .setOxygenMonitorVoltageO2S8(request.oxygenMonitorVoltageO2s8)
                .setOxygenMonitorEquO2S1(request.oxygenMonitorEquO2s1)
                .setOxygenMonitorEquO2S2(request.oxygenMonitorEquO2s2)
                .setOxygenMonitorEquO2S3(request.oxygenMonitorEquO2s3)
                .setOxygenMonitorEquO2S4(request.oxygenMonitorEquO2s4)
                .setOxygenMonitorEquO2S5(request.oxygenMonitorEquO2s5)
                .setOxygenMonitorEquO2S6(request.oxygenMonitorEquO2s6)
                .setOxygenMonitorEquO2S7(request.oxygenMonitorEquO2s7)
                .setOxygenMonitorEquO2S8(request.oxygenMonitorEquO2s8)
                .setVinCode(request.vinCode);
        // Passing a builder makes protobuf build the nested ComprehensiveRequest at this point, so
        // later edits to basicRequestBuilder would not reach the message.
        requestBuilder.setComprehensiveRequest(basicRequestBuilder);
        // The header must be attached before serialization below, otherwise the checksum would
        // cover a message without it.
        messageBuilder.setHeader(getFrameHeader());
        messageBuilder.setRequest(requestBuilder);
        // The checksum input is the serialized Message, header plus request, not the whole Frame,
        // since the frame's own checksum field cannot be part of the bytes it checks.
        byte[] body = messageBuilder.build().toByteArray();
        int checksum = CheckValueUtil.getCheckValue(body);
        // The message set next comes from the same messageBuilder that was just serialized and is
        // not modified in between, so the checksum and the embedded message describe the same
        // content.
        frameBuilder.setChecksum(checksum);
        frameBuilder.setMessage(messageBuilder);
        return frameBuilder.build();
    }

    /**
     * Plain holder of public ints plus one String with no validation; Java leaves every int at 0
     * and vinCode at null until create or the caller sets them.
     */
    public static class Request {

        /**
         * Like every field here, the oilCmp values and oilRemian are sent exactly as stored; with
         * the stated 0.1 step a stored 125 stands for 12.5.
         */
        public int oilCmpAvg;  //avg: 0.1

        public int oilCmpMax;  //max:0.1

        public int oilCmpMin;  //min:0.1

        public int oilRemian;  //剩余油量:0.1mL

        /**
         * The long- and short-term fuel fields come in pairs numbered 1 and 2, each mapped to its
         * own protobuf field; with the stated 0.5 step a stored 200 stands for 100, and nothing in
         * this class rejects a value outside the stated range.
         */
        public int longOilAvg1;  //长期燃油平均1: 0-1149（单位：0.5）

        public int longOilAvg2;  //长期燃油平均2: 0-1149（单位：0.5）

        public int longOilCurr1;  //长期燃油当前1: 0-1149（单位：0.5）

        public int longOilCurr2;  //长期燃油当前2: 0-1149（单位：0.5）

        public int longOilMax1;  //长期燃油最大1: 0-1149（单位：0.5）

        public int longOilMax2;  //长期燃油最大2: 0-1149（单位：0.5）

        public int longOilMin1;  //长期燃油最小1: 0-1149（单位：0.5）

        public int longOilMin2;  //长期燃油最小2: 0-1149（单位：0.5）

        public int shortOilAvg1;  //短期燃油平均1: 0-1149（单位：0.5）

        public int shortOilAvg2;  //短期燃油平均2: 0-1149（单位：0.5）

        public int shortOilCurr1;  //短期燃油当前1: 0-1149（单位：0.5）

        public int shortOilCurr2;  //短期燃油当前2: 0-1149（单位：0.5）

        public int shortOilMax1;  //短期燃油最大1: 0-1149（单位：0.5）

        public int shortOilMax2;  //短期燃油最大2: 0-1149（单位：0.5）

        public int shortOilMin1;  //短期燃油最小1: 0-1149（单位：0.5）

        public int shortOilMin2;  //短期燃油最小2: 0-1149（单位：0.5）

        /**
         * Worked through the stated formula, bytes a = 0x80 and b = 0x10 give 128*256+16-32767 =
         * 17 Pa, while a = 0 and b = 0 give -32767, so this group can carry negative values, which
         * an int holds.
         */
        public int oilPressAvg;  //油箱压力avg: a*256+b-32767（单位：Pa

        public int oilPressCurr;  //油箱压力curr: a*256+b-32767（单位：Pa

        public int oilPressMax;  //油箱压力max: a*256+b-32767（单位：Pa

        public int oilPressMin;  //油箱压力min: a*256+b-32767（单位：Pa

        /**
         * Each sensor group here follows the same Avg/Curr/Max/Min pattern; adding a group means
         * adding four fields to this class and four setters to the chain in toFrame.
         */
        public int fireTemplateAvg;  //点火提前角avg: 0 - 127（HEX)

        public int fireTemplateCurr;  //点火提前角curr: 0 - 127（HEX)

        public int fireTemplateMax;  //点火提前角max: 0 - 127（HEX)

        public int fireTemplateMin;  //点火提前角min: 0 - 127（HEX)

        public int doorTemplateAvg;  //节气门开度avg: 0-100（单位：%）

        public int doorTemplateCurr;  //节气门开度curr: 0-100（单位：%）

        public int doorTemplateMax;  //节气门开度max: 0-100（单位：%）

        public int doorTemplateMin;  //节气门开度min: 0-100（单位：%）

        public int vacuumPressAvg;  //进气歧管真空度avg: 0-255（KPa）

        public int vacuumPressCurr;  //进气歧管真空度curr: 0-255（KPa）

        public int vacuumPressMax;  //进气歧管真空度max: 0-255（KPa）

        public int vacuumPressMin;  //进气歧管真空度min: 0-255（KPa

        public int airlPressAvg;  //进气压力avg: 0-255（KPa）

        public int airlPressCurr;  //进气压力curr: 0-255（KPa）

        public int airlPressMax;  //进气压力max: 0-255（KPa）

        public int airlPressMin;  //进气压力min: 0-255（KPa）

        /**
         * By the stated formula a raw byte of 65 gives 65-40 = 25 degrees and a raw 0 gives -40,
         * so values below zero are expected in this group.
         */
        public int airTemplateAvg;  //进气温度avg: a-40（单位：摄氏度）

        public int airTemplateCurr;  //进气温度curr: a-40（单位：摄氏度）

        public int airTemplateMax;  //进气温度max: a-40（单位：摄氏度）

        public int airTemplateMin;  //进气温度min: a-40（单位：摄氏度）

        public int airFlowAvg;  //空气流量avg: 2*256+b(单位：0.001克/秒）

        public int airFlowCurr;  //空气流量curr: 2*256+b(单位：0.001克/秒）

        public int airFlowMax;  //空气流量max: 2*256+b(单位：0.001克/秒）

        public int airFlowMin;  //空气流量min: 2*256+b(单位：0.001克/秒）

        public int voltageAvg;  //控制模块电压avg: 2*256+b(mv)

        public int voltageCurr;  //控制模块电压curr: 2*256+b(mv)

        public int voltageMax;  //控制模块电压max: 2*256+b(mv)

        public int voltageMin;  //控制模块电压min: 2*256+b(mv)

        /**
         * Unlike ObdHeartbeatFrame, whose create derives the status from the current voltage, this
         * frame sends whatever the caller stores here, so it stays 0 unless set explicitly.
         */
        public int voltageStatus;  //控制模块电压状态 0:电压正常，1：电压不正常（电量低）

        public int coldTemplateAvg;  //冷却液温度avg: 未知

        public int coldTemplateCurr;  //冷却液温度 curr: 未知

        public int coldTemplateMax;  //冷却液温度max: 未知

        public int coldTemplateMin;  //冷却液温度min: 未知

        public int steamPressAvg;  //蒸发吹扫压力avg: (a-127)/128（单位：PSIA

        public int steamPressCurr;  //蒸发吹扫压力curr: (a-127)/128（单位：PSIA

        public int steamPressMax;  //蒸发吹扫压力max: (a-127)/128（单位：PSIA

        public int steamPressMin;  //蒸发吹扫压力min: (a-127)/128（单位：PSIA

        /**
         * Four catalyst groups, unnumbered then 2, 3 and 4, each carry Avg/Curr/Max/Min, giving
         * sixteen fields copied one-to-one in toFrame.
         */
        public int catalyzatorTemplateAvg;  //催化器温度avg: 2*256+b-40(单位：摄氏度）

        public int catalyzatorTemplateCurr;  //催化器温度curr: 2*256+b-40(单位：摄氏度）

        public int catalyzatorTemplateMax;  //催化器温度max: 2*256+b-40(单位：摄氏度）

        public int catalyzatorTemplateMin;  //催化器温度min: 2*256+b-40(单位：摄氏度）

        public int catalyzator2TemplateAvg;  //催化器2温度avg: 2*256+b-40(单位：摄氏度）

        public int catalyzator2TemplateCurr;  //催化器2温度curr: 2*256+b-40(单位：摄氏度）

        public int catalyzator2TemplateMax;  //催化器2温度max: 2*256+b-40(单位：摄氏度）

        public int catalyzator2TemplateMin;  //催化器2温度min: 2*256+b-40(单位：摄氏度）

        public int catalyzator3TemplateAvg;  //催化器3温度avg: 2*256+b-40(单位：摄氏度）

        public int catalyzator3TemplateCurr;  //催化器3温度curr: 2*256+b-40(单位：摄氏度）

        public int catalyzator3TemplateMax;  //催化器3温度max: 2*256+b-40(单位：摄氏度）

        public int catalyzator3TemplateMin;  //催化器3温度min: 2*256+b-40(单位：摄氏度）

        public int catalyzator4TemplateAvg;  //催化器4温度avg: 2*256+b-40(单位：摄氏度）

        public int catalyzator4TemplateCurr;  //催化器4温度curr: 2*256+b-40(单位：摄氏度）

        public int catalyzator4TemplateMax;  //催化器4温度max: 2*256+b-40(单位：摄氏度）

        public int catalyzator4TemplateMin;  //催化器4温度min: 2*256+b-40(单位：摄氏度）

        public int egrCurr;    //废气再循环curr（单位：%）

        public int egrAvg;  //废气再循环avg（单位：%）

        public int egrMax;  //废气再循环max（单位：%）

        public int egrMin;  //废气再循环min（单位：%）

        public int streamWashAvg;  //蒸发雾化avg（单位：单位：%）

        public int streamWashCurr;      //蒸发雾化curr（单位：单位：%）

        public int streamWashMax;   //蒸发雾化max（单位：单位：%）

        public int streamWashMin;   //蒸发雾化min（单位：单位：%）

        /**
         * The eight position fields cover banks 1 to 4 with two sensors each, while the voltage
         * and equivalence-ratio fields below are numbered 1 to 8 instead; each of these 24 fields
         * goes to its own protobuf field.
         */
        public int oxygenMonitorPositionB1s1;    //含氧传感器监测（bank1 station1）

        public int oxygenMonitorPositionB1s2;    //含氧传感器监测（bank1 station2）

        public int oxygenMonitorPositionB2s1;    //含氧传感器监测（bank2 station1）

        public int oxygenMonitorPositionB2s2;    //含氧传感器监测（bank2 station2）

        public int oxygenMonitorPositionB3s1;    //含氧传感器监测（bank3 station1）

        public int oxygenMonitorPositionB3s2;    //含氧传感器监测（bank3 station2）

        public int oxygenMonitorPositionB4s1;    //含氧传感器监测（bank4 station1）

        public int oxygenMonitorPositionB4s2;    //含氧传感器监测（bank4 station2）

        public int oxygenMonitorVoltageO2s1;        //含氧传感器监测1：氧传感器1：电压

        public int oxygenMonitorVoltageO2s2;    //含氧传感器监测2：氧传感器2：电压

        public int oxygenMonitorVoltageO2s3;    //含氧传感器监测3：氧传感器3：电压

        public int oxygenMonitorVoltageO2s4;    //含氧传感器监测4：氧传感器4：电压

        public int oxygenMonitorVoltageO2s5;    //含氧传感器监测5：氧传感器5：电压

        public int oxygenMonitorVoltageO2s6;    //含氧传感器监测6：氧传感器6：电压

        public int oxygenMonitorVoltageO2s7;    //含氧传感器监测7：氧传感器7：电压

        public int oxygenMonitorVoltageO2s8;    //含氧传感器监测8：氧传感器8：电压

        public int oxygenMonitorEquO2s1;    //含氧传感器监测1eq：氧传感器1：当量比

        public int oxygenMonitorEquO2s2;    //含氧传感器监测2eq：氧传感器2：当量比

        public int oxygenMonitorEquO2s3;    //含氧传感器监测3eq：氧传感器3：当量比

        public int oxygenMonitorEquO2s4;    //含氧传感器监测4eq：氧传感器4：当量比

        public int oxygenMonitorEquO2s5;    //含氧传感器监测5eq：氧传感器5：当量比

        public int oxygenMonitorEquO2s6;    //含氧传感器监测6eq：氧传感器6：当量比

        public int oxygenMonitorEquO2s7;    //含氧传感器监测7eq：氧传感器7：当量比

        public int oxygenMonitorEquO2s8;    //含氧传感器监测8eq：氧传感器8：当量比

        /**
         * Sent as a protobuf string, so it must be non-null whenever toFrame runs; create sets it
         * to "0".
         */
        public String vinCode;                     //车辆识别码
    }
}
