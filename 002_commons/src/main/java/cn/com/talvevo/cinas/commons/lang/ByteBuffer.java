package cn.com.talvevo.cinas.commons.lang;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 字节缓冲区
 * 用来存储动态增进的字节数据
 */

public final class ByteBuffer
{
	/**
	 * Allocates a fresh array of the current capacity and resets position to 0, so no earlier
	 * content survives.
	 */
	private void init()
	{
		this.data = new byte[this.capacity];
		this.position = 0;
	}
	
	/**
	 * 默认的初始化缓冲区容量，32字节
	 */
	private static final int DEFAULT_CAPACITY = 32;

	private int capacity;
	private int position;
	private byte[] data;

	/**
	 * 构造一个默认容量的缓冲区
	 */
	public ByteBuffer()
	{
		this.capacity = DEFAULT_CAPACITY;
		init();
	}

	/**
	 * 构造制定容量的字节数据缓冲区
	 * @param capacity 初始化容量
	 */
	public ByteBuffer(int capacity)
	{
		if (capacity < 0)
			throw new IllegalArgumentException("initCapacity is less than zero!");
		this.capacity = capacity;
		init();
	}

	/**
	 * 将已有字节数据封装为字节缓冲区
	 * @param data 需要被封装的字节数据（数据被复制并保存到新创建的缓冲区中）
	 */
	public ByteBuffer(byte[] data)
	{
		checkNull(data);
		this.capacity = data.length;
		this.data = new byte[this.capacity];
		// The wrapped buffer starts full, with position equal to capacity, so the next append must
		// grow it.
		this.position = this.capacity;
		System.arraycopy(data, 0, this.data, 0, this.position);
	}

	/**
	 * 向当前缓冲区末尾追加一个字节
	 * @param b 被追加的字节
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer append(byte b)
	{
		if (position + 1 > capacity)
		{
			// 容量为0时翻倍无效，至少扩展到1
			capacity = Math.max(capacity << 1, 1);
		}
		byte[] tmp = new byte[capacity];
		System.arraycopy(data, 0, tmp, 0, position);
		data = tmp;
		data[position++] = b;
		return this;
	}
	
	/**
	 * 向当前缓冲区末尾追加字节数据
	 * @param value 被追加的字节数据
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer append(byte[] value)
	{
		// position + 1 is the value doInsert treats as append at the end, not a byte offset.
		return insert(position + 1, value, 0, value.length);
	}

	/**
	 * 向当前缓冲区末尾追加字节数据
	 * @param value 被追加的字节数据
	 * @param start 数据起始位置
	 * @param len 从起始位置开始，需要追加的数据长度
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer append(byte[] value, int start, int len)
	{
		return insert(position + 1, value, start, len);
	}

	/**
	 * 向当前缓冲区始部向追加字节数据
	 * @param value 被追加的字节数据
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer insertToFirst(byte[] value)
	{
		return insert(0, value);
	}

	/**
	 * 向当前缓冲区末尾追加字节数据
	 * @param value 被追加的字节数据
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer insertToLast(byte[] value)
	{
		return insert(position + 1, value);
	}
	
	/**
	 * @param index 数据插入位置索引，不得大于position+1
	 * @param value 被插入的字节数据
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer insert(int index, byte[] value)
	{
		checkNull(value);
		// Empty arrays return before checkBorder, which would reject start 0 against a boundary of
		// -1.
		if (isZeroLength(value))
			return this;
		checkBorder(value, 0, value.length);
		return doInsert(index, value, 0, value.length);
	}

	/**
	 * @param index 数据插入位置索引，不得大于position+1
	 * @param value 被插入的字节数据
	 * @param start 数据起始位置
	 * @param len   从起始位置开始，需要追加的数据长度
	 * @return 追加后的字节缓冲章对象
	 */
	public ByteBuffer insert(int index, byte[] value, int start, int len)
	{
		checkNull(value);
		if (isZeroLength(value))
			return this;
		checkBorder(value, start, len);
		return doInsert(index, value, start, len);
	}

	private ByteBuffer doInsert(int index, byte[] value, int start, int len)
	{
		// Valid index is 0..position+1: 0 prepends, position+1 appends, and any other value i
		// inserts at offset i-1.
		if (index > position + 1 || index < 0)
			throw new IllegalArgumentException("bad index");

		// 判断是否需要调整容量
		while (position + len > capacity)
		{
			// Capacity doubles until the content fits, e.g. capacity 32 with position 30 and len
			// 40 grows to 64, then 128.
			capacity = Math.max(capacity << 1, 1);
		}
		byte[] tmp = new byte[capacity];

		if (index == position + 1)
		// 追加到末尾
		{
			System.arraycopy(data, 0, tmp, 0, position);
			System.arraycopy(value, start, tmp, position, len);
		} else if (index == 0)
		// 追加到首部
		{
			System.arraycopy(value, start, tmp, 0, len);
			System.arraycopy(data, 0, tmp, len, position);
		} else
		// 追加到中间
		{
			// Example: position 4, index 2, len 3: byte 0 stays, value fills offsets 1-3, and old
			// bytes 1-3 move to offsets 4-6.
			System.arraycopy(data, 0, tmp, 0, index - 1);
			System.arraycopy(value, start, tmp, index - 1, len);
			System.arraycopy(data, index - 1, tmp, index + len - 1, position
					- index + 1);
			
		}
		data = tmp;
		position += len;
		return this;
	}
	
	private void checkNull(byte[] value)
	{
		if (null == value)
			throw new IllegalArgumentException("input data is Null or length = 0");
	}

	private boolean isZeroLength(byte[] value)
	{
		return value.length == 0;
	}

	private void checkBorder(byte[] value, int start, int len)
	{
		// start must lie in [0, length-1], and the last copied byte, start+len-1, must not pass
		// length-1.
		int boundary = value.length - 1;
		if (start < 0 || start > boundary)
		{
			throw new ArrayIndexOutOfBoundsException("start posetion = " + start);
		} else if (((start + len - 1) > boundary))
		{
			throw new ArrayIndexOutOfBoundsException("array bound is [0-" + boundary + "] , input length is : " + len);
		}
	}

	/**
	 * @return 当前缓冲区所保存的数据内容长度
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return 当前缓冲区的可容纳字节数
	 */
	public int getCapacity()
	{
		return capacity;
	}

	/**
	 * @param capacity 调整缓冲区的容量至capacity大小，只能将容量向高位调整
	 */
	public void setCapacity(int capacity)
	{
		// Shrinking requests are ignored: the new capacity must exceed both the stored length and
		// the current capacity.
		if (capacity > position && capacity > this.capacity)
		{
			this.capacity = capacity;
			byte[] tmp = new byte[this.capacity];
			System.arraycopy(data, 0, tmp, 0, position);
			data = tmp;
		}
	}

	/**
	 * @return 将原始数据输出为数组形式
	 */
	public byte[] toByteArray()
	{
		byte[] bytes = new byte[position];
		System.arraycopy(data, 0, bytes, 0, position);
		return bytes;
	}

	/**
	 * @return 以平台默认编码将原始数据进行编码，返回字符串
	 */
	public String toString ()
	{
		// Decodes with the platform default charset, so the same bytes can give different text on
		// different machines.
		return new String (data,0,position);
	}
	
	/**
	 * @param charset the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
	 * @return 以指定的编码将原始数据进行编码，返回字符串
	 */
	public String toString(String charset) throws UnsupportedEncodingException 
	{
		return new String(toByteArray(), charset);
	}

	/**
	 * 返回给定字节在缓冲区中第一次出现的位置偏移量
	 * @param b 需要查找的字节
	 * @return 数据在缓冲区中第一次出现的位置，返回-1表示在缓冲区中不存在
	 */
	public int indexOf(byte b)
	{
		for (int i = 0; i < position; i++)
		{
			if (data[i] == b)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回给定索引位置的字节
	 * @param index 给定索引位置，需要不小于0且小于{@link #position }
	 * @return 索引位置处的字节
	 */
	public byte byteAt(int index)
	{
		if (index < position && index >= 0)
		{
			return data[index];
		} else
		{
			throw new ArrayIndexOutOfBoundsException("Invalid index");
		}
	}

	/**
	 * @return 如果当前缓冲区无数据则返回true
	 */
	public boolean isEmpty()
	{
		return position == 0;
	}
	
	/**
	 * @return 将当前缓冲区包装为InputStream
	 * @throws  IOException 如果原始数据不存在，也就是{@link #isEmpty()}返回true时，抛出IOException
	 */
	public InputStream getInputStream () throws IOException
	{
		// An empty buffer throws here instead of producing an empty stream.
		if (position > 0)
		{
			return new ByteArrayInputStream (toByteArray());
		}
		else
		{
			throw new IOException ("ByteBuffer is Empty");
		}
	}

	/**
	 * 将原始数据写入到指定输出流中
	 * @throws  IOException 如果原始数据不存在，也就是{@link #isEmpty()}返回true时，抛出IOException
	 */
	public void write (OutputStream output) throws IOException
	{
		if (position > 0)
		{
			output.write(data,0,position);
			output.flush();
		}
		else
		{
			throw new IOException ("ByteBuffer is Empty");
		}
	}
	
	/**
	 * 从输入流中读取数据并保存为字节缓冲区,内部调用{@link #read(InputStream, int)},
	 * 默认读取数据的缓冲区大小为{@value #DEFAULT_CAPACITY}
	 * @param input 输入流对象
	 * @throws IOException
	 * @return 保存输入流中所有可读取数据的字节缓冲区
	 */
	public static ByteBuffer read (InputStream input) throws IOException
	{
		return read (input, DEFAULT_CAPACITY);
	}
	
	/**
	 * 从输入流中读取数据并保存为字节缓冲区
	 * @param input 输入流对象
	 * @param bufferLength 读取数据的临时缓冲区大小。
	 * @throws IOException
	 * @return 保存输入流中所有可读取数据的字节缓冲区
	 */
	public static ByteBuffer read (InputStream input, int bufferLength) throws IOException
	{
		byte[] buffer = new byte[bufferLength];
		// The temporary read size also serves as the initial capacity of the result.
		ByteBuffer output = new ByteBuffer (bufferLength);
		
		int length = -1;
		// Each read appends only the bytes it actually returned; the loop stops at end of stream
		// and does not close the stream.
		while ((length = input.read(buffer)) != -1)
		{
			output.append(buffer,0,length);
		}
		return output;
	}
}
