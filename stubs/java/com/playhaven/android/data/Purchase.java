// Stand-in for the PlayHaven ad SDK (no server): a purchase made from an ad or sent for tracking.
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable
{
	public enum Store { Google }

	public enum Result { Bought, Cancelled, Error }

	private String m_sku      = null;
	private String m_title    = null;
	private int    m_quantity = 0;
	private Store  m_store    = null;
	private Result m_result   = null;

	public Purchase()
	{
	}

	public String getSKU() { return m_sku; }
	public void setSKU( String sku ) { m_sku = sku; }
	public String getTitle() { return m_title; }
	public int getQuantity() { return m_quantity; }
	public void setQuantity( int quantity ) { m_quantity = quantity; }
	public Store getStore() { return m_store; }
	public void setStore( Store store ) { m_store = store; }
	public Result getResult() { return m_result; }
	public void setResult( Result result ) { m_result = result; }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		out.writeString(m_sku);
		out.writeString(m_title);
		out.writeInt(m_quantity);
		out.writeString(m_store != null ? m_store.name() : null);
		out.writeString(m_result != null ? m_result.name() : null);
	}

	public void readFromParcel( Parcel in )
	{
		m_sku      = in.readString();
		m_title    = in.readString();
		m_quantity = in.readInt();
		String store  = in.readString();
		String result = in.readString();
		m_store  = store != null ? Store.valueOf(store) : null;
		m_result = result != null ? Result.valueOf(result) : null;
	}

	public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>()
	{
		@Override
		public Purchase createFromParcel( Parcel in )
		{
			Purchase purchase = new Purchase();
			purchase.readFromParcel(in);
			return purchase;
		}

		@Override
		public Purchase[] newArray( int size )
		{
			return new Purchase[size];
		}
	};
}
