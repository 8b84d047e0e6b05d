/*
 * Handles stream metadata. ExtractTIT2Frame reads the text of a matching ID3v2 frame from a raw
 * tag. The plist helpers cut a response down to its XML, parse it into PListData and search that
 * data's ad-list for the Nielsen ID3 tag.
 */
package com.garlavo.android.nfl.library.util;

import android.text.TextUtils;

import com.longevitysoft.android.b.a.a.a_2;
import com.longevitysoft.android.b.a.a.d;
import com.longevitysoft.android.b.a.a.h;
import com.longevitysoft.android.b.a.a.k;
import com.garlavo.android.nfl.library.bean.stream.PListData;
import com.garlavo.common.application.Log;
import com.garlavo.common.parser.CommonParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PListUtil
{
	public static final String TAG = "handleMetadata";

	/**
	 * Returns the decoded text of the frame whose 4-character ID equals rawData. It returns null
	 * when the data is not an ID3 tag, its version is above 4, or no such frame is found. The loop
	 * does not stop at a match, so if several frames match, the last one wins.
	 */
	public static String ExtractTIT2Frame(byte[] frame, String rawData)
	{
		String lineString = null;
		int havExtendedHeader = 0;
		int tagSize = 0;
		int fLen = 0;
		int offset = 0;
		int header_size = 0;
		int sizeExtended = 0;
		String encoding = null;
		int tag_pos = 0;
		boolean no_tit2_in_frame = false;

		byte[] frame_data = frame;
		int length = frame_data.length;
		byte[] version_bytes = new byte[2];
		String identifier = length >= 3 ? new String(frame_data, 0, 3) : "";
		if (length < 10 || !identifier.equals("ID3"))
		{
			Log.e("handleMetadata", "Not ID3 tag");
			lineString = null;
		}
		else
		{
			System.arraycopy(frame_data, 3, version_bytes, 0, 2);
			// Only a major version byte above 4 is rejected; it is logged and the result stays
			// null.
			if ((version_bytes[0] > 3) && (version_bytes[0] != 4))
			{
				Log.e("handleMetadata", "version is five or higher, ignore");
			}
			else
			{
				if (((frame_data[5] >> 6) & 0x1) == 1) havExtendedHeader = 1;
				byte[] tag_size = new byte[4];
				System.arraycopy(frame_data, 6, tag_size, 0, 4);
				// The tag size is synchsafe, seven bits per byte: bytes 00 00 02 01 give 2*128 + 1
				// = 257.
				tagSize = (tag_size[0] & 0x7F) * 128 * 128 * 128 + (tag_size[1] & 0x7F) * 128 * 128 + (tag_size[2] & 0x7F) * 128 + (tag_size[3] & 0x7F);
				header_size = 10;

				if (havExtendedHeader != 0 && length >= 14)
				{
					byte[] extendedSize = new byte[4];
					System.arraycopy(frame_data, 10, extendedSize, 0, 4);
					sizeExtended = (extendedSize[0] & 0x7F) * 128 * 128 * 128 + (extendedSize[1] & 0x7F) * 128 * 128 + (extendedSize[2] & 0x7F) * 128;

					sizeExtended += (extendedSize[3] & 0x7F);
					tagSize -= sizeExtended;
					header_size += sizeExtended;
				}

				// Each frame needs a 10-byte header (ID, size, flags), so fewer than 11 remaining
				// tag bytes ends the scan.
				while (tagSize > 10L)
				{
					if (header_size < 0 || header_size > length - 10)
					{
						break;
					}

					no_tit2_in_frame = false;
					try
					{
						if (!new String(frame_data, header_size, 4, "UTF-8").equals(rawData))
						{
							no_tit2_in_frame = true;
						}
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					header_size += 4;
					byte[] frame_size = new byte[4];
					System.arraycopy(frame_data, header_size, frame_size, 0, 4);
					// Unlike the tag size, the frame size is read as a plain 32-bit big-endian
					// value.
					fLen = (frame_size[0] & 0xFF) * 16777216 + (frame_size[1] & 0xFF) * 65536 + (frame_size[2] & 0xFF) * 256 + (frame_size[3] & 0xFF);

					header_size += 4;
					byte[] frame_flag = new byte[2];
					System.arraycopy(frame_data, header_size, frame_flag, 0, 2);
					header_size += 2;

					if (fLen < 0 || fLen > length - header_size)
					{
						break;
					}

					if (no_tit2_in_frame == true)
					{
						// skip over a frame with another identifier
						tagSize -= 10L;
						tagSize -= fLen;
						header_size += fLen;
						continue;
					}
					tag_pos = header_size;

					// An empty matching frame has no text. header_size already points past its
					// header, which is where the next frame starts.
					if (fLen < 1)
					{
						tagSize -= 10L;
						continue;
					}

					try
					{
						// The first body byte selects the decoding: 0 as ISO-8859-1, 1 and 2 as
						// UTF-16, 3 as UTF-8. Any other value leaves lineString unchanged.
						if (frame_data[header_size] == 3)
						{
							offset = header_size + fLen - 1;
							boolean keepLastByte = false;

							// For UTF-8, the last byte is kept only if it lies in 50..126. Body
							// 3,'A','B','C','D','E' (fLen 6) keeps 'E' and yields "ABCDE", while a
							// trailing 0 yields "ABCD".
							if ((frame_data[offset] != 0) && (frame_data[offset] >= 50) && (frame_data[offset] <= 126))
								keepLastByte = true;

							encoding = new String(frame_data, header_size + 1, Math.max(0, fLen - 2 + (keepLastByte == true ? 1 : 0)), "UTF-8");

							lineString = encoding;
						}
						else if (frame_data[header_size] == 0)
						{
							encoding = new String(frame_data, header_size + 1, Math.max(0, fLen - 2), "ISO-8859-1");

							lineString = encoding;
						}
						else if (frame_data[header_size] == 1)
						{
							encoding = new String(frame_data, header_size + 1, Math.max(0, fLen - 3), "UTF-16");

							lineString = encoding;
						}
						else if (frame_data[header_size] == 2)
						{
							encoding = new String(frame_data, header_size + 1, Math.max(0, fLen - 3), "UTF-16");

							lineString = encoding;
						}
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					tagSize -= 10L;
					tagSize -= fLen;
					header_size = tag_pos + fLen;
				}
			}
		}
		return lineString;
	}

	public static PListData parse(String data)
	{
		PListData pd = new PListData();

		try {
			// A parse error is only printed, so the returned PListData may be empty or partly
			// filled.
			CommonParser.parseFromString(data, pd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pd;
	}

	public static String filterPListData(String data) {
		if (!TextUtils.isEmpty(data)) {
			int startLocation = data.indexOf("<?xml");
			// Text before "<?xml" is cut off. If the marker starts the string or is absent, data
			// is returned as is.
			if (startLocation > 0) {
				data = data.substring(startLocation);
			}
		}
		return data;
	}

	public static String findID3Tag(PListData data) {
		String id3Tag = null;
		if (data == null) {
			return null;
		}

		if (data != null)
		{
			d contextNode = (d) data.getpList().a();
			Map<String, h> childs = contextNode.a();
			if (!childs.containsKey("ad-list")) {
				return null;
			}
			h adNode = childs.get("ad-list");
			if ((adNode == null) || (!(adNode instanceof a_2)))
				return null;
			a_2 adArray = (a_2) adNode;
			int adSize = adArray.size();
			// Returns the "data" value of the first ad-list item whose cueType equals
			// "NielsenId3Tag", ignoring case. Items with an empty cueType are skipped. Null comes
			// back when there is no ad-list or no match.
			for (int i = 0; i < adSize; i++)
			{
				d adItem = (d) adArray.b(i);
				Map<String, h> adItemChilds = adItem.a();
				String cueType = ((k) adItemChilds.get("cueType")).a();
				if (TextUtils.isEmpty(cueType)) {
					continue;
				}
				if ("NielsenId3Tag".equalsIgnoreCase(cueType)) {
					id3Tag = ((k) adItemChilds.get("data")).a();
					break;
				}
			}
		}
		return id3Tag;
	}

}
