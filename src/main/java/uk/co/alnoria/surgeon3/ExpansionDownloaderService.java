package uk.co.alnoria.surgeon3;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the public key, salt and alarm receiver class that DownloaderService asks for. getSALT
 * hands out the shared array itself, so changing it changes it for every caller.
 */
public class ExpansionDownloaderService extends DownloaderService
{
	// You must use the public key belonging to your publisher account
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6};

	@Override
	public String getPublicKey() 
	{
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		return ExpansionDownloaderReceiver.class.getName();
	}
}
