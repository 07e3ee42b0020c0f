/** 一个计费点的短信资料：收费短信的号码和指令、可选的免费短信、单价（元/条）、需发送条数和资费说明。 */
public final class SmsInfo {
	private String command;
	private String number;
	private String freeCommand;
	private String freeNumber;
	private int price;
	private int count;
	private String description;

	SmsInfo(String command, String number, String freeCommand, String freeNumber, int price, int count, String description) {
		this.command = command;
		this.number = number;
		this.freeCommand = freeCommand;
		this.freeNumber = freeNumber;
		this.price = price;
		this.count = count;
		this.description = description;
	}

	public final String getCommand() {
		return command;
	}

	public final String getNumber() {
		return number;
	}

	/** 为 null 时不需要先发免费短信。 */
	public final String getFreeCommand() {
		return freeCommand;
	}

	public final String getFreeNumber() {
		return freeNumber;
	}

	public final int getPrice() {
		return price;
	}

	public final int getCount() {
		return count;
	}

	public final String getDescription() {
		return description;
	}
}
