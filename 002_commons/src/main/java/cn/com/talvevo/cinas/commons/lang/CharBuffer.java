package cn.com.talvevo.cinas.commons.lang;

/**
 * 字符缓冲区
 * 用来存储动态增进的字符数据
 */

public final class CharBuffer
{
	private static final int DEFAULT_CAPACITY = 32;

	private int capacity;
	private int position;
	private char[] data;

	private void init()
	{
		this.data = new char[this.capacity];
		this.position = 0;
	}
	
	/**
	 * 构造一个默认容量的缓冲区
	 */
	public CharBuffer()
	{
		this.capacity = DEFAULT_CAPACITY;
		this.init();
	}

	/**
	 * 构造制定容量的字符数据缓冲区
	 * @param capacity 初始化容量
	 */
	public CharBuffer(int capacity)
	{
		// Capacity is not checked here; a negative value makes init throw
		// NegativeArraySizeException.
		this.capacity = capacity;
		this.init();
	}

	private void resize(int len)
	{
		// Doubles until position + len fits; capacity 32, position 30 and len 5 give 64. Content
		// up to position is copied over.
		while (position + len > capacity)
		{
			// 容量为0时翻倍无效，至少扩展到1
			capacity = Math.max(capacity << 1, 1);
		}
		char[] tmp = new char[capacity];
		System.arraycopy(data, 0, tmp, 0, position);
		data = tmp;
	}
	
	/**
	 * 向当前缓冲区末尾追加一个字符
	 * @param c 被追加的字符
	 * @return 追加后的字节缓冲章对象
	 */
	public CharBuffer append(char c)
	{
		resize(1);
		this.data[position++] = c;
		return this;
	}

	/**
	 * 向当前缓冲区末尾追加字符数据
	 * @param value 被追加的字符数据
	 * @return 追加后的字节缓冲章对象
	 */
	public CharBuffer append(char[] value)
	{
		return this.append(value, 0, value.length);
	}
	
	/**
	 * 向当前缓冲区末尾追加字符数据
	 * @param value 被追加的字符数据
	 * @return 追加后的字节缓冲章对象
	 */
	public CharBuffer append(String value)
	{
		return this.append(value.toCharArray());
	}
	
	public CharBuffer append (Object value)
	{
		return this.append(value.toString());
	}
	
	public CharBuffer append (long l)
	{
		return this.append(Long.toString(l));
	}
	
	public CharBuffer append (long value, int radix)
	{
		return this.append(Long.toString(value,radix));
	}
	
	/**
	 * 向当前缓冲区末尾追加字符数据
	 * @param data 被追加的字符数据
	 * @param start 数据起始位置
	 * @param len 从起始位置开始，需要追加的数据长度
	 * @return 追加后的字节缓冲章对象
	 */
	public CharBuffer append(char[] data, int start, int len)
	{
		// Nothing to copy, so an empty array (or empty string) appends nothing. Otherwise start
		// must lie in [0, length-1] and start+len-1 at most length-1.
		if (len == 0)
		{
			return this;
		}
		int boundary = data.length - 1;
		if (start < 0 || start > boundary)
		{
			throw new ArrayIndexOutOfBoundsException("start posetion = " + start);
		} else if (((start + len - 1) > boundary))
		{
			throw new ArrayIndexOutOfBoundsException("array bound is [0-" + boundary + "] , input length is : " + len);
		}
		
		this.resize(len);
		System.arraycopy(data, start, this.data, position, len);
		position += len;
		return this;
	}

	/**
	 * 返回当前缓冲区所保存的数据内容长度
	 * @return
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 返回当前缓冲区的容量
	 * @return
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
		if (capacity > position && capacity > this.capacity)
		{
			this.capacity = capacity;
			char[] tmp = new char[this.capacity];
			System.arraycopy(data, 0, tmp, 0, position);
			data = tmp;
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
	 * @return 将原始数据输出为字符串形式
	 */
	public String toString()
	{
		// Only the first position chars are used; spare capacity never reaches the string.
		return new String(data,0,position);
	}
	
}
