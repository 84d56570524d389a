package unnamed;

/**
 * A payment result ("updata": paid; "chehui": from the recall screen) with its money, pay type and item;
 * the order id and channel its posters also give are read by no subscriber, so they are not kept.
 */
public class PaymentEvent {
    private final String type;
    private final String money;
    private final String payType;
    private final String item;

    public PaymentEvent(String type, String money, String payType, String orderId, String item, int channel) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.item = item;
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

    public String getItem() {
        return item;
    }
}
