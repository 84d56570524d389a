package unnamed;

/** Account/VIP state change: type "pay", "updata", "login" or "exit", name the product id. */
public class PayEvent {
    private final String type;
    private final String name;

    public PayEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
