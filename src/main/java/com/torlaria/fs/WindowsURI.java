package com.torlaria.fs;

public class WindowsURI
	extends URI
{
	// WindowsURI(): Use the superclass constructors.

	protected WindowsURI ()
	{

	}


	public WindowsURI (String path, String fsDesc)
	{
		super(path, fsDesc);
	}


	// toNativePath(): Remove pseudo root from uri path.

	public String toNativePath (String uriPath)
	{
		if (uriPath == null)
			return("");

		else if (!containsSep(uriPath))
			return (uriPath);

		// Change the pseudo path separator for absolute paths
		// using local conventions.

		String path = uriPath.replace('\ue000', '\\').replace('/',  '\\');

		// Weed out cases of "\c:..."

		if (path.length() > 2 && path.charAt(0) == '\\' &&
			Character.isLetter(path.charAt(1)) && path.charAt(2) == ':')

			path = path.substring(1);

		// Kill trailing (back)slash.

		if (path.length() > 1 && path.charAt(path.length()-1) == '\\')
			if (!(path.length() == 3 && path.charAt(1) == ':'))
				path = path.substring(0, path.length()-1);

		// A bare drive such as "c:" gets a trailing backslash.

		if (path.length() == 2 && path.charAt(1) == ':')
			path += "\\";

		// Example: "\c:/dir/" becomes "c:\dir", and "\c:" becomes "c:\".
		return (path);
	}


	// toIndepPath(): Convert a native path to an independent uri path.

	public String toIndepPath (String nativePath)
	{
		if (nativePath == null)
			return("");

		else if (containsSep(nativePath))
			return (nativePath);

		else
		{
			String uriPath = nativePath.replace('\\', '\ue000');

			if (uriPath.length() > 1 && Character.isLetter(uriPath.charAt(0)) && uriPath.charAt(1) == ':')
				uriPath = ("\ue000" + uriPath);

			int len = uriPath.length();

			// A lone separator (length 1) is kept, so the root never becomes empty.
			if ((len > 1) && (uriPath.charAt(len - 1) == '\ue000'))
				uriPath = uriPath.substring(0, len - 1);

			return (uriPath);
		}
	}

	static final long serialVersionUID = 2903037677667067187L;

}
