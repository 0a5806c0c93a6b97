package jalronia.tw.com.deeplet;

/**
 * Accounts, share-memory id 5 (559 bytes): 18 × (username 15, password 15, level), defaultLogin.
 */
class Auth_Tag {
	static class Account {
		byte[] username = new byte[15];
		byte[] password = new byte[15];
		byte level;
	}

	Account[] data = new Account[18];
	byte defaultLogin;

	Auth_Tag() {
		for (int i = 0; i < data.length; i++)
			data[i] = new Account();
	}
}
