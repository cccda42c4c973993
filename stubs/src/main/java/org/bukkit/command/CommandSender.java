// Stand-in for the Bukkit API's CommandSender: Steve or the console.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
