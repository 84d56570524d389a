package unnamed;

/** A payment result ("updata": paid; "chehui": from the recall screen) with its money, pay type, order, item and channel. */
public class PaymentEvent {
    private final String type;
    private final String money;
    private final String payType;
    private final String orderId;
    private final String item;
    private final int channel;

    public PaymentEvent(String type, String money, String payType, String orderId, String item, int channel) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.orderId = orderId;
        this.item = item;
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getItem() {
        return item;
    }

    public int getChannel() {
        return channel;
    }
}
