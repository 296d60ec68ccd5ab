package com.jaldera.ellipsis.download.text;

/**
 * A chain of schema upgrades: each updater may hold the one for the version before it, and runs
 * that one first.
 */
abstract class DatabaseUpdater {
	/**
	 * Pré-atualização do banco de dados
	 */
	private DatabaseUpdater mUpdater;
	
	
	/**
	 * 設置數據庫之前的升級操作
	 * 
	 * @param updater
	 */
	public void setUpdater(DatabaseUpdater updater) {
		// Pass null to end the chain; update() then runs only its own step.
		this.mUpdater = updater;
	}
	
	
	/**
	 * 獲取當前數據的升級操作
	 * 
	 * @return
	 */
	public DatabaseUpdater getUpdater() {
		return mUpdater;
	}


	/**
	 * 升級綁定類
	 */
	abstract void update();
}
