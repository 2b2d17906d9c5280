package com.cms.iermu.cms;

/**
 * One device command or reply: main command, sub-command and parameter bytes.
 */
public class cmsCmdStruct
{
	public byte cmsMainCmd;
	public byte cmsSubCmd;
	// 未设置参数的命令（如读取参数 74/40）按 0 个参数发送
	public byte[] bParams = new byte[0];

	public cmsCmdStruct()
	{
	}
}
