package com.welsanex.app.fun.gls.audio;

/**
 * 实数序列的 FFT (基2, 长度须为 2 的幂, BloodDecode 用 64 点).
 * calculate 之后 data[k] 是第 k 个频点的功率 re*re + im*im; 采样率 16000 时 64 点的频点间隔为 250 Hz.
 * BloodDecode 只比较 data[0..32], 它的门限(1e9/1e10)是按功率定的.
 */
public class FFT
{
	public void calculate(float[] data)
	{
		int n = data.length;
		double[] re = new double[n];
		double[] im = new double[n];

		// 按位反转的顺序放入
		int bits = Integer.numberOfTrailingZeros(n);
		for (int i = 0; i < n; i++)
		{
			int j = Integer.reverse(i) >>> (32 - bits);
			re[j] = data[i];
		}

		// 蝶形运算
		for (int size = 2; size <= n; size <<= 1)
		{
			int half = size / 2;
			double angle = -2 * Math.PI / size;
			for (int start = 0; start < n; start += size)
			{
				for (int k = 0; k < half; k++)
				{
					double wr = Math.cos(angle * k);
					double wi = Math.sin(angle * k);
					int a = start + k;
					int b = a + half;
					double tr = wr * re[b] - wi * im[b];
					double ti = wr * im[b] + wi * re[b];
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
				}
			}
		}

		for (int i = 0; i < n; i++)
		{
			data[i] = (float) (re[i] * re[i] + im[i] * im[i]);
		}
	}
}
