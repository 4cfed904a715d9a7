/*
 * Holds one route result: its point list, start and end markers, stops, and display strings for
 * time, distance and speed. A caller first claims a sequence number with advanceSequence, and
 * setRoute stores data only when it is given that same number, so a result for a superseded
 * request is dropped. setRoute formats distanceText and speedText through GeoFormat, writes the
 * raw int and the parsed clock seconds into the shared AppState data store, and links the points
 * into a doubly linked chain. Point access and the sequence and route updates synchronize on the
 * session object.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class GpsSession {
    // ========== 字段 ==========

    // 路线点列表
    public Vector points;

    // 起始/终止标记点引用
    public final ListItem startPoint;
    public final ListItem endPoint;

    // 起点/终点站
    public LocatedItem startStop;
    public LocatedItem endStop;

    // 时间字符串，末尾为 HH:MM:SS
    public String timeText;

    /** Total distance and average speed as the route planner shows them. */
    public String distanceText;
    public String speedText;

    public Rect routeMode;

    // 路线标签
    public String primaryLabel = null;
    public String secondaryLabel = null;

    public String sourceId;

    public int fixTime;

    // 当前接受的序列号
    private int sequence;

    // ========== 构造 ==========

    public GpsSession(ListItem startListItem, ListItem endListItem) {
        this.primaryLabel = null;
        this.secondaryLabel = null;
        this.startPoint = startListItem;
        this.endPoint = endListItem;
    }

    // 是否已设置第二个标签
    public final boolean hasSecondaryLabel() {
        if (this.secondaryLabel != null) {
            return true;
        }
        return false;
    }

    // 设置路线标签对
    public final void setLabels(String a, String b) {
        this.primaryLabel = a;
        this.secondaryLabel = b;
    }

    // 获取路线点数组
    public final synchronized Object[] getPoints() {
        if (this.points == null) {
            return null;
        }
        Node[] array = new Node[this.points.size()];
        this.points.copyInto(array);
        return array;
    }

    // 获取路线点迭代器
    public final synchronized Enumeration getPointEnumeration() {
        if (this.points == null) {
            return null;
        }
        return this.points.elements();
    }

    // 若序列号大于当前序列号则记录并返回 true
    public final synchronized boolean advanceSequence(int seq) {
        if (seq > this.sequence) {
            this.sequence = seq;
            return true;
        }
        return false;
    }

    // 序列号匹配时写入路线数据
    public final synchronized boolean setRoute(int seq, String mode1, int timeSec, String header, String footer,
                                             String header2, LocatedItem startStation, LocatedItem endStation,
                                             Rect overviewNotice, Vector points) {
        if (seq == this.sequence) {
            this.sourceId = mode1;
            // 取 header 最后一个空格之后的部分
            this.timeText = header.substring(header.lastIndexOf(32) + 1);

            this.startStop = startStation;
            this.endStop = endStation;
            this.points = points;
            this.routeMode = overviewNotice;

            StringBuffer buf1 = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();

            GeoFormat.appendDistance(AppState.getInstance().level, timeSec, buf1);
            this.distanceText = buf1.toString();
            this.fixTime = timeSec;
            AppState.getInstance().dataStore.top = timeSec;
            // This must run after timeText is assigned above, because parseFixTime parses that
            // field.
            this.parseFixTime();

            GeoFormat.appendSpeed(AppState.getInstance().level, footer, buf2);
            this.speedText = buf2.toString();

            // 建立节点双向链表
            int nodeCount = this.points.size() - 1;
            for (int i = 0; i < nodeCount; i++) {
                Node current = (Node)this.points.elementAt(i);
                Node next = (Node)this.points.elementAt(i + 1);
                current.next = next;
                next.prev = current;
            }
            return true;
        }
        return false;
    }

    // 将 "HH:MM:SS" 解析为秒数
    public final void parseFixTime() {
        // "12:34:56" gives 12*3600 + 34*60 + 56 = 45296. A text with fewer than two colons makes
        // substring throw.
        int hours = Integer.parseInt(this.timeText.substring(this.timeText.lastIndexOf(32) + 1, this.timeText.indexOf(58)));
        int minutes = Integer.parseInt(this.timeText.substring(this.timeText.indexOf(58) + 1, this.timeText.lastIndexOf(58)));
        int seconds = Integer.parseInt(this.timeText.substring(this.timeText.lastIndexOf(58) + 1));
        AppState.getInstance().dataStore.flags = hours * 3600 + minutes * 60 + seconds;
    }

    // 判断两点是否"离得远"
    public static final boolean isFarApart(ListItem start, ListItem end) {
        if (start == null || end == null) {
            return false;
        }
        // 计算纬度+经度的总差值
        int latDiff = Math.abs(start.getStart() - end.getStart());
        int lonDiff = Math.abs(start.getEnd() - end.getEnd());
        // The quotient must exceed 10000, so the summed differences must reach 107374 * 10001 =
        // 1073847374 before the points count as far apart.
        if ((latDiff + lonDiff) / 107374 > 10000) {
            return true;
        }
        return false;
    }

}
