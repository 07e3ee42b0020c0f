/** 按 /bin/sms.txt 的计费设置（SmsConfig）生成计费点的短信资料，传入的各段代码依次接在短信指令后面。 */
public final class SmsFactory {

	private SmsFactory() {
	}

	public static SmsInfo create(String gameId, String channelId, String feeCode, String itemCode, String typeCode) {
		String[] commands = SmsConfig.smsCommands;
		String[] numbers = SmsConfig.smsPhoneNums;
		if (commands == null || numbers == null) {
			return null;
		}

		// useFreeCode 且有两组指令时：第1组为免费短信，第2组为收费短信
		int paid = 0;
		String freeCommand = null;
		String freeNumber = null;
		if (SmsConfig.useFreeCode && commands.length > 1 && numbers.length > 1) {
			freeCommand = commands[0];
			freeNumber = numbers[0];
			paid = 1;
		}

		String command = new StringBuffer().append(commands[paid]).append(gameId).append(channelId).append(feeCode).append(itemCode).append(typeCode).toString();
		String description = SmsConfig.smsMsg != null ? SmsConfig.smsMsg : "";
		return new SmsInfo(command, numbers[paid], freeCommand, freeNumber, SmsConfig.price, SmsConfig.sendTimes, description);
	}
}
