package financeiro.manager.impl;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.ChequeManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransferenciaManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.IPagadorItem;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;
import financeiro.persistencia.tables.MovimentoCheque;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.Transferencia;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Implements ChequeManager on top of ObjectManagerImpl, whose helpers findByPrimaryKey,
 * findByOthersFields, findByCache and getGen are used throughout. It declares no fields, so all
 * state comes from the arguments and the database.
 */
public class ChequeManagerImpl extends ObjectManagerImpl implements ChequeManager {

	/**
	 * Empty body, so only the implicit superclass constructor runs.
	 */
	public ChequeManagerImpl() throws RemoteException {
	}
	
	/**
	 * Builds a SQL where clause from every non-null or true filter, joined with AND, and returns
	 * the matching cheques. Event flags (deposit, returns, write-off, cancellation,
	 * re-presentation) each require their date column to be filled and apply the shared
	 * dataInicial/dataFinal range to that column. Text filters have their single quotes doubled
	 * before being placed inside a quoted literal.
	 */
	@Deprecated
	public ArrayList<Cheque> findCheques(
			Integer idPagador, 
			String tipoPagador, 
			String pagador, 
			String titular, 
			String chequeNumero,
			String banco,
			String agencia,
			String conta,
			Date dataRecebimentoInicio,
			Date dataRecebimentoFim,
			Date dataPrevisaoInicial,
			Date dataPrevisaoFinal,
			boolean depositados,
			boolean devolucao1,
			boolean devolucao2,
			boolean baixados,
			boolean cancelados,
			boolean naoDepositados,
			boolean reapresentados,
			boolean utilizadosEmPagamentos,
			boolean disponiveisParaPagamentos,
			Date dataInicial,
			Date dataFinal,
			String whereComplement, Usuario usuario) throws GenericException, RemoteException{
		// Starting with 1=1 lets every optional filter below be appended as " and ..." without
		// checking whether it is the first condition.
		String where = "1=1";
		// Both bounds on the expected deposit date are inclusive, and each is formatted by
		// Util.dateFormat into a quoted literal.
		if (dataPrevisaoInicial!=null)
			where+=" and ch.data_prevista_deposito >= '"+Util.dateFormat.format(dataPrevisaoInicial)+"' ";
		if (dataPrevisaoFinal!=null)
			where+=" and ch.data_prevista_deposito <= '"+Util.dateFormat.format(dataPrevisaoFinal)+"' ";
		// When depositados and naoDepositados are both true the two conditions would contradict
		// each other, so neither is added. In that case the date range is not applied to
		// data_deposito either, and cheques in both states are returned.
		if (!(depositados&&naoDepositados)) {
			// The dataInicial/dataFinal range is applied to the deposit date only while this flag
			// is set. For example, depositados with only dataInicial = D1 returns cheques
			// deposited on or after D1.
			if (depositados) {//Filtro quanto a consulta aos cheques depositados entre um periodo qualquer
				where+=" and ch.data_deposito is not null ";
				if (dataInicial!=null)
					where+=" and ch.data_deposito >= '"+Util.dateFormat.format(dataInicial)+"' ";
				if (dataFinal!=null)
					where+=" and ch.data_deposito <= '"+Util.dateFormat.format(dataFinal)+"' ";
			}
			if (naoDepositados)//Filtro quanto a consulta aos cheques não depositados
				where+=" and ch.data_deposito is null ";
		}
		// The same dataInicial/dataFinal pair is reused for each selected event, and all
		// conditions are joined with AND. With devolucao1 and baixados both true and a range
		// D1..D2, a cheque needs both its first-return date and its write-off date inside D1..D2.
		if (devolucao1) {
			//Filtro quanto a consulta aos cheques devolvidos entre um periodo qualquer
			where+=" and ch.data_devolucao_1 is not null ";
			if (dataInicial!=null)
				where+=" and ch.data_devolucao_1 >= '"+Util.dateFormat.format(dataInicial)+"' ";
			if (dataFinal!=null)
				where+=" and ch.data_devolucao_1 <= '"+Util.dateFormat.format(dataFinal)+"' ";
		}
		
		if (devolucao2) {
			//Filtro quanto a consulta aos cheques devolvidos entre um periodo qualquer
			where+=" and ch.data_devolucao_2 is not null ";
			if (dataInicial!=null)
				where+=" and ch.data_devolucao_2 >= '"+Util.dateFormat.format(dataInicial)+"' ";
			if (dataFinal!=null)
				where+=" and ch.data_devolucao_2 <= '"+Util.dateFormat.format(dataFinal)+"' ";
		}

		if (baixados) {
			//Filtro quanto a consulta aos cheques baixados entre um periodo qualquer
			where+=" and ch.data_baixa is not null ";
			if (dataInicial!=null)
				where+=" and ch.data_baixa >= '"+Util.dateFormat.format(dataInicial)+"' ";
			if (dataFinal!=null)
				where+=" and ch.data_baixa <= '"+Util.dateFormat.format(dataFinal)+"' ";
		}

		if (cancelados) {
			//Filtro quanto a consulta aos cheques cancelados entre um periodo qualquer
			where+=" and ch.data_cancelamento is not null ";
			if (dataInicial!=null)
				where+=" and ch.data_cancelamento >= '"+Util.dateFormat.format(dataInicial)+"' ";
			if (dataFinal!=null)
				where+=" and ch.data_cancelamento <= '"+Util.dateFormat.format(dataFinal)+"' ";
		}

		if (reapresentados) {
			//Filtro quanto a consulta aos cheques reapresentados entre um periodo qualquer
			where+=" and ch.data_reapresentacao is not null ";
			if (dataInicial!=null)
				where+=" and ch.data_reapresentacao >= '"+Util.dateFormat.format(dataInicial)+"' ";
			if (dataFinal!=null)
				where+=" and ch.data_reapresentacao <= '"+Util.dateFormat.format(dataFinal)+"' ";
		}

		// The receipt range has its own parameters and does not depend on dataInicial/dataFinal.
		if (dataRecebimentoInicio!=null)
			where+=" and ch.data_recebimento >= '"+Util.dateFormat.format(dataRecebimentoInicio)+"' ";
		if (dataRecebimentoFim!=null)
			where+=" and ch.data_recebimento <= '"+Util.dateFormat.format(dataRecebimentoFim)+"' ";
		// idPagador is an Integer, so it is concatenated as a bare number without quotes.
		if (idPagador!=null)
			where+=" and t.id_pagador = "+idPagador+" ";
		// aspas simples duplicadas para que o texto informado não altere o SQL
		if (pagador!=null&&!pagador.equals(""))
			where+=" and p.nome like ('"+pagador.replace("'", "''")+"%') ";
		if (titular!=null&&!titular.equals(""))
			where+=" and ch.titular like ('"+titular.replace("'", "''")+"%') ";
		// Cheque number and bank must match exactly, while agency and account below are prefix
		// matches.
		if (chequeNumero!=null&&!chequeNumero.equals(""))
			where+=" and ch.cheque_numero = '"+chequeNumero.replace("'", "''")+"' ";
		if (banco!=null&&!banco.equals(""))
			where+=" and ch.banco = '"+banco.replace("'", "''")+"' ";
		// Prefix match: agencia "12" also finds "123" and "1299". A value such as D'Avila is sent
		// as 'D''Avila%'.
		if (agencia!=null&&!agencia.equals(""))
			where+=" and ch.agencia like '"+agencia.replace("'", "''")+"%' ";
		if (conta!=null&&!conta.equals(""))
			where+=" and ch.conta like '"+conta.replace("'", "''")+"%' ";
		// A filled repasse date marks a cheque already handed on as payment.
		if (utilizadosEmPagamentos) 
			where+=" and ch.data_repasse is not null ";
		// A cheque is available to pay with only if it has not been handed on, written off,
		// cancelled, re-presented or returned a second time, and is not flagged sem_fundos (null
		// or 0). It must also be either never deposited, or deposited and then returned once.
		if (disponiveisParaPagamentos) 
			where+=	" and ch.data_repasse is null " +
					" and ch.data_baixa is null " +
					" and ch.data_cancelamento is null " +
					" and ch.data_reapresentacao is null " +
					" and ch.data_devolucao_2 is null " +
					" and (ch.data_deposito is null or " +
					"		(ch.data_deposito is not null and ch.data_devolucao_1 is not null)" +
					") " +
					" and (ch.sem_fundos is null or ch.sem_fundos = 0)";

		// Limits the result to the user's organization when the user has one; a null usuario or
		// null org skips this filter.
		if ((usuario != null) && (usuario.getId_org()!=null))
			where += " and ch.id_org = "+usuario.getId_org()+" ";			

		// Appended as given with nothing added in front, so the text must begin with its own " and
		// ...".
		if (whereComplement!=null)
			where+=whereComplement;
		// Results are ordered by receipt date, then holder name. The raw select result is cast to
		// ArrayList<Cheque>.
		return (ArrayList<Cheque>)QueryFactory.getInstance().newInstance(Cheque.class).select(new Cheque(), where, "data_recebimento, titular");
	}

	/**
	 * Lists the cheques of the user's organization that may be used to pay, optionally narrowed to
	 * one exact cheque number. It is findCheques with only chequeNumero and
	 * disponiveisParaPagamentos set.
	 */
	public ArrayList<Cheque> findChequesDisponiveisParaPagamentos( String chequeNumero, Usuario usuario )
		throws GenericException, RemoteException {
		
			// Every other filter is null or false. If chequeNumero is null or empty, all available
			// cheques of the organization are returned.
			ArrayList<Cheque> disponiveis =	findCheques(
				null, // idPagador, 
				null, //String tipoPagador, 
				null, //String pagador, 
				null, //String titular, 
				chequeNumero, //String chequeNumero,
				null, //String banco,
				null, //String agencia,
				null, //String conta,
				null, //Date dataRecebimentoInicio,
				null, //Date dataRecebimentoFim,
				null, //Date dataPrevisaoInicial,
				null, //Date dataPrevisaoFinal,
				false, //boolean depositados,
				false, //boolean devolucao1,
				false, //boolean devolucao2,
				false, //boolean baixados,
				false, //boolean cancelados,
				false, //boolean naoDepositados,
				false, //boolean reapresentados,
				false, //boolean utilizadosEmPagamentos,
				true, //boolean disponiveisParaPagamentos,
				null, //Date dataInicial,
				null, //Date dataFinal,
				null, //String whereComplement, 
				usuario
			);
			return disponiveis;
	}

	
	/**
	 * Marks the cheque as deposited into the given account. When a CHEQUE-type receipt moves to a
	 * different account, it also inserts a pending Transferencia from the old account to the new
	 * one. The cheque update, the transfer and the movement record are committed together.
	 */
	public void depositarCheque(Cheque cheque, AgenciaConta conta, Date dataDeposito, Usuario usuario) throws RemoteException, GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			Transferencia transf = null;
			// A transfer is needed only when the account changes and the receipt type is CHEQUE.
			// Depositing into the account the cheque already sits in produces only the movement
			// record.
			if (!conta.getIdAgenciaConta().equals(cheque.getIdAgenciaConta()) && TipoRecebimento.CHEQUE.equals(cheque.get_tipoRecebimento())) {
				transf = new Transferencia();
				// The origin has to be read here, before the cheque's account is overwritten a few
				// lines below.
				transf.setIdContaOrigem(cheque.getIdAgenciaConta());
			}
			
			// The first deposit date is kept across later re-deposits, while dataDeposito always
			// takes the latest date.
			if (cheque.getDataPrimeiroDeposito() == null)
				cheque.setDataPrimeiroDeposito(dataDeposito);
			cheque.setDataDeposito(dataDeposito);
			cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
			cheque.setSituacao(Cheque.DEPOSITADO);
			
			// The cheque row is saved before the transfer is built. The movement then records the
			// situation DEPOSITADO and the new account.
			trx.update(cheque, usuario);
			System.out.println(conta.getIdAgenciaConta());
			
			if (transf != null) {
				// The transfer gets its id from getGen and is dated on the deposit day, for the
				// full cheque value. It is linked back to the cheque through idCheque.
				transf.setIdTransferencia(getGen(transf));
				transf.setIdContaDestino(conta.getIdAgenciaConta());
				transf.setData(DateUtil.getTimestamp(dataDeposito));
				transf.setIdUsuario(usuario.getIdUsuario());
				transf.setObservacao("Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular());
				transf.setStatus(Transferencia.PENDENTE);
				transf.setTipoMovimentacao("CHEQUE");
				transf.setValor(cheque.getValorCheque());
				transf.setIdCheque(cheque.getIdCheque());
				transf.setDadosBasicos(usuario, true);
				trx.insert(transf, usuario);
				// The movement keeps the transfer id, which deletarMovimento can later use to find
				// the transfer.
				criarMovimento(cheque, "Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(com transferência)", MovimentoCheque.TROCA_STATUS, null, transf.getIdTransferencia(), usuario, trx);
			} else 
				criarMovimento(cheque, "Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(sem transferência)", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// closeConnection runs on every path. If it fails, the GenericException thrown here
			// replaces any exception already propagating.
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Reverses a deposit by clearing dataDeposito and reopening the cheque (ABERTO) in the given
	 * account. If a CHEQUE-type receipt is leaving its current account, a pending transfer back
	 * into the given account is inserted.
	 */
	public void cancelarDeposito(Cheque cheque, AgenciaConta conta, Usuario usuario) throws RemoteException, GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			Transferencia transf = null;
			// The transfer goes from the cheque's current account to the given account, which is
			// the opposite direction of the one created in depositarCheque.
			if (!cheque.getIdAgenciaConta().equals(conta.getIdAgenciaConta()) && TipoRecebimento.CHEQUE.equals(cheque.get_tipoRecebimento())) {
				transf = new Transferencia();
				transf.setIdContaOrigem(cheque.getIdAgenciaConta());
			}
			
			Date dataCancelamentoDeposito = DateUtil.getSQLDate();
			if (cheque.getDataDeposito() != null)
				dataCancelamentoDeposito = cheque.getDataDeposito();
			// Only dataDeposito is cleared; dataPrimeiroDeposito keeps the first deposit.
			cheque.setDataDeposito(null);
			cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
			cheque.setSituacao(Cheque.ABERTO);
			
			trx.update(cheque, usuario);
			System.out.println(conta.getIdAgenciaConta());
			
			
			
			if (transf != null) {
				transf.setIdTransferencia(getGen(transf, trx));
				transf.setIdContaDestino(conta.getIdAgenciaConta());
				transf.setData(DateUtil.getTimestamp(dataCancelamentoDeposito));
				transf.setIdUsuario(usuario.getIdUsuario());
				transf.setObservacao("Cancelamento de Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular());
				transf.setStatus(Transferencia.PENDENTE);
				transf.setTipoMovimentacao("CHEQUE");
				transf.setValor(cheque.getValorCheque());
				transf.setIdCheque(cheque.getIdCheque());
				transf.setDadosBasicos(usuario, true);
				trx.insert(transf, usuario);
				criarMovimento(cheque, "Cancelamento de Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(com transferência)", MovimentoCheque.TROCA_STATUS, null, transf.getIdTransferencia(), usuario, trx);
			} else {
				criarMovimento(cheque, "Cancelamento de Depósito do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(sem transferência)", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			}
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}		
	}
	
	/**
	 * Clears both return dates and motives. If a transfer into the cheque's current account is
	 * found, the cheque moves back to that transfer's origin and a reverse pending transfer is
	 * inserted. The situation is then rebuilt from the dates still set on the cheque.
	 */
	public void cancelarDevolucaoCheque(Cheque cheque, Usuario usuario) throws RemoteException, GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			cheque.setDataDevolucao1(null);
			cheque.setDataDevolucao2(null);
			cheque.setIdMotivoDevolucaoCheque1(null);
			cheque.setIdMotivoDevolucaoCheque2(null);
			// The lookup uses the cheque id and the current account as destination. A result
			// without an id is treated the same as no transfer.
			Transferencia transf = new Transferencia();
			transf.setIdCheque(cheque.getIdCheque());
			transf.setIdContaDestino(cheque.getIdAgenciaConta());
			transf = findByPrimaryKey(transf, trx, usuario, null);
			// The reverse transfer swaps origin and destination of the one found, is dated now,
			// and carries the full cheque value.
			if (transf != null && transf.getIdTransferencia() != null) {
				cheque.setIdAgenciaConta(transf.getIdContaOrigem());
				Transferencia transfInsert = new Transferencia();
				transfInsert.setIdContaOrigem(transf.getIdContaDestino());
				transfInsert.setIdContaDestino(transf.getIdContaOrigem());
				transfInsert.setIdTransferencia(getGen(transf, trx));
				transfInsert.setData(DateUtil.getTimestamp());
				transfInsert.setIdUsuario(usuario.getIdUsuario());
				transfInsert.setObservacao("Cancelamento de Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular());
				transfInsert.setStatus(Transferencia.PENDENTE);
				transfInsert.setTipoMovimentacao("CHEQUE");
				transfInsert.setValor(cheque.getValorCheque());
				transfInsert.setIdCheque(cheque.getIdCheque());
				transfInsert.setDadosBasicos(usuario, true);
				trx.insert(transfInsert, usuario);
				criarMovimento(cheque, "Cancelamento de Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(com transferência)", MovimentoCheque.TROCA_STATUS, null, transfInsert.getIdTransferencia(), usuario, trx);
			} else {
				criarMovimento(cheque, "Cancelamento de Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(sem transferência)", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			}
			// The situation is rebuilt in priority order: resgate date gives RESGATADO, otherwise
			// deposit date gives DEPOSITADO, otherwise repasse date gives REPASSADO, otherwise
			// ABERTO. A cheque with both resgate and deposit dates becomes RESGATADO.
			cheque.setSituacao(Cheque.ABERTO);
			if (cheque.getDataResgate() != null)
				cheque.setSituacao(Cheque.RESGATADO);
			else if (cheque.getDataDeposito() != null)
					cheque.setSituacao(Cheque.DEPOSITADO);
			else if (cheque.getDataRepasse() != null)
					cheque.setSituacao(Cheque.REPASSADO);

			// Throughout this file setDadosBasicos is called with true on new rows before insert
			// and with false here before an update.
			cheque.setDadosBasicos(usuario, false);
			trx.update(cheque, usuario);
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	/**
	 * Records a return of a deposited cheque. The date and motive go into the first free slot
	 * (first, then second), and the cheque moves to the given account with a pending transfer when
	 * the account differs. Depending on the motive, the debt may be re-established inside the same
	 * transaction.
	 */
	public void devolverCheque(Cheque cheque, AgenciaConta conta, Date dataDevolucao, MotivoDevolucaoCheque motivo, Usuario usuario) throws RemoteException, GenericException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// A cheque without a deposit date is left unchanged, and the empty transaction is
			// simply committed.
			if (cheque.getDataDeposito()!=null){
				// On a third return both slots are already taken: neither date is overwritten, but
				// the situation is still set to DEVOLVIDO.
				if (cheque.getDataDevolucao1()==null){
					cheque.setDataDevolucao1(dataDevolucao);
					cheque.setIdMotivoDevolucaoCheque1(motivo.getIdMotivoDevolucaoCheque());
				} else if (cheque.getDataDevolucao2()==null){
					cheque.setDataDevolucao2(dataDevolucao);
					cheque.setIdMotivoDevolucaoCheque2(motivo.getIdMotivoDevolucaoCheque());
				}
				cheque.setSituacao(Cheque.DEVOLVIDO);
				// Unlike depositarCheque, the transfer here is not limited to CHEQUE-type
				// receipts.
				if (!conta.getIdAgenciaConta().equals(cheque.getIdAgenciaConta())) {
					Transferencia transf = new Transferencia();
					transf.setIdTransferencia(getGen(transf));
					transf.setIdContaOrigem(cheque.getIdAgenciaConta());
					transf.setIdContaDestino(conta.getIdAgenciaConta());
					transf.setData(DateUtil.getTimestamp(dataDevolucao));
					transf.setIdUsuario(usuario.getIdUsuario());
					transf.setObservacao("Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular());
					transf.setStatus(Transferencia.PENDENTE);
					transf.setTipoMovimentacao("CHEQUE");
					transf.setValor(cheque.getValorCheque());
					transf.setIdCheque(cheque.getIdCheque());
					transf.setDadosBasicos(usuario, true);
					trx.insert(transf, usuario);
					// The account is changed after the transfer insert but before criarMovimento,
					// so the movement stores the destination account.
					cheque.setIdAgenciaConta(conta.getIdAgenciaConta());
					criarMovimento(cheque, "Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(com transferência)", MovimentoCheque.TROCA_STATUS, null, transf.getIdTransferencia(), usuario, trx);
				} else {
					criarMovimento(cheque, "Devolução do cheque Nr. "+cheque.getChequeNumero()+" - "+ cheque.getTitular()+"(sem transferência)", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
				}

				// When both motives exist, the second lookup replaces the first, so the latest
				// return's motive decides below.
				MotivoDevolucaoCheque mtv = null;
				
				if (cheque.getIdMotivoDevolucaoCheque1()!=null){
					mtv = new MotivoDevolucaoCheque();
					mtv.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque1());
					mtv = findByPrimaryKey(mtv, trx, usuario);
				}
				if (cheque.getIdMotivoDevolucaoCheque2()!=null){
					mtv = new MotivoDevolucaoCheque();
					mtv.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque2());
					mtv = findByPrimaryKey(mtv, trx, usuario);
				}
				
				// The checks run in order: CANCELADO with a cancellation date, then DEVOLVIDO
				// whose motive has reestabelecerDivida = 1, then RESGATADO. The first that holds
				// triggers the debt event; a null motive or a flag other than 1 skips it.
				boolean reestabelecerDivida = false;
				reestabelecerDivida = (Cheque.CANCELADO.equals(cheque.getSituacao()) && (cheque.getDataCancelamento()!=null));
				if (!reestabelecerDivida) {
					reestabelecerDivida = (Cheque.DEVOLVIDO.equals(cheque.getSituacao()) && 
							mtv!=null && mtv.getReestabelecerDivida()!=null && mtv.getReestabelecerDivida()==1);
				}
				if (!reestabelecerDivida) {
					reestabelecerDivida = (Cheque.RESGATADO.equals(cheque.getSituacao()));
				}
				
				if (reestabelecerDivida) {
					// Runs in trx, so the debt transactions are committed or rolled back together
					// with the return.
					reestabelecerDividaChequeEvent(cheque, trx, usuario);
				}	

				// The cheque row is written last, after the movement and any debt transactions.
				trx.update(cheque, usuario);
			}
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	/**
	 * Creates a new receivable for the cheque value when the cheque is returned, cancelled or
	 * rescued, inside the caller's transaction; it never commits. It returns early when an active
	 * transaction already has a CHEQUE item for this cheque, or when an active '-' transaction was
	 * paid with it. New transactions are generated only if at least one TransacaoRecebimento used
	 * the cheque.
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public void reestabelecerDividaChequeEvent(Cheque cheque, Transaction transaction, IUsuario usuario) throws GenericException, RemoteException{
		// The financial configuration is read from cache by the user's organization; it supplies
		// the plan account and the due-date rule.
		ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
		configFinanceiro.setId_org(usuario.idOrganizacao());
		configFinanceiro =findByCache(configFinanceiro, usuario);
		// Guard one: an active transaction with an item of type CHEQUE referencing this cheque
		// means the debt was already re-established, so the method returns without changes.
		String query = "select distinct t.id_transacao from tb_transacao_item ti, tb_transacao t where ti.id_transacao = t.id_transacao and ti.tipo = 'CHEQUE' and ti.id_referencia =  "+cheque.getIdCheque() + " and t.status = 'ATIVO' ";
		try {
			ResultSet rs = transaction.executeQuery(query);
			boolean isReturn = false;
			if(rs.next()){
				isReturn = true;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (isReturn)
				return;
		} catch (SQLException e) {
			throw new GenericException(e);
		}
		// Guard two: an active transaction with operacao '-' paid with this cheque also ends the
		// method without changes.
		query = "select distinct t.id_transacao from tb_transacao_recebimento tr, tb_transacao t where tr.id_transacao = t.id_transacao and tr.id_cheque = "+cheque.getIdCheque() + " and t.status = 'ATIVO' and t.operacao = '-' ";
		try {
			ResultSet rs = transaction.executeQuery(query);
			boolean isReturn = false;
			if(rs.next()){
				isReturn = true;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (isReturn)
				return;
		} catch (SQLException e) {
			throw new GenericException(e);
		}
		TransacaoManager transacaoManager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.setIdCheque(cheque.getIdCheque());
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
		Transacao tra = new Transacao();
		tra.setOrigem(Transacao.CHEQUE);
		TransacaoItem item = new TransacaoItem();
		
		// A missing configuration or missing devolution plan account stops the operation with an
		// error, so no transaction is built.
		if (configFinanceiro == null || configFinanceiro.getIdPlanoContaDevolucaoCheque() == null){
			throw new GenericException("Para realizar o cancelamento de cheques deve ser informado o plano de conta\n" +
					"para devolução de cheque nas Configurações Financeiras Gerais, Este plano é necessario\n"+
					"para restabelecer a divida relacionada ao cheque para o pagador/fornecedor.");
		} else {
			// The single item adds (SOMA) the full cheque value to the devolution plan account and
			// is linked to the cheque through idReferencia and tipo CHEQUE. The first guard
			// searches for exactly this kind of item.
			item.setIdReferencia(cheque.getIdCheque());
			item.setTipo(Transacao.CHEQUE);
			item.setValor(cheque.getValorCheque());
			item.setDescricao("Devolução/Cancelamento/Resgate de Cheque Nr. "+cheque.getChequeNumero());
			item.setCalculoFinal(0);
			item.setCalculoInicial(1);
			item.setIdReferencia(cheque.getIdCheque());
			item.setDadosBasicos(usuario, true);
			item.setIdPlanoConta(configFinanceiro.getIdPlanoContaDevolucaoCheque());
			item.setOperacao("SOMA");
			tra.getItens().add(item);
			
			Date dataVencimento = null;
			Date dataCompetencia = null;
			
			// Due-date rule from the configuration. DEVOLUCAO uses the second return date, or the
			// first, or the expected deposit date when neither is set. PREV_DEPOSITO uses the
			// expected deposit date. The rules below apply only when recebimentos were found.
			if (Cheque.REESTABELECER_DATA_DEVOLUCAO.equals(configFinanceiro.getReestabelecerChequeData())) {
				dataVencimento = (cheque.getDataDevolucao2()!=null ? cheque.getDataDevolucao2() : cheque.getDataDevolucao1());
				if (dataVencimento == null)
					dataVencimento = cheque.getDataPrevistaDeposito(); 
			}
			if (Cheque.REESTABELECER_DATA_PREV_DEPOSITO.equals(configFinanceiro.getReestabelecerChequeData()))
				dataVencimento = cheque.getDataPrevistaDeposito(); 
			
			// All receipts paid with this cheque. Their transactions supply the payer, competence,
			// responsible and cost centres of the new debt.
			ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, transaction, (Base)usuario);
			
			// VENCIMENTO copies the due date of the first receipt's transaction.
			if (Cheque.REESTABELECER_DATA_VENCIMENTO.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				TransacaoRecebimento trr = recebimentos.get(0);
				Transacao aux = new Transacao();
				aux.setIdTransacao(trr.getIdTransacao());
				aux = findByPrimaryKey(aux, transaction, (Base)usuario  );
				dataVencimento = aux.getDataVencimento();
			}
			// RESGATE needs a rescue date. Without one it throws, and for a returned cheque the
			// message also asks the user to check the return motive.
			if (Cheque.REESTABELECER_DATA_RESGATE.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				if (cheque.getDataResgate() == null) {
					String msg = "O cheque nº "+cheque.getChequeNumero()+" não possui a data de resgate informada.";
					if (Cheque.DEVOLVIDO.equals( cheque.getSituacao()))
						msg += "\nVerifique se o motivo utilizado para devolução do cheque está marcado para restabelecer a dívida.";
					throw new GenericException(msg);
				} 
				dataVencimento = DateUtil.getSQLDate(cheque.getDataResgate());
			}
			// ATUAL sets both due date and competence to today, so the receipt's competence is not
			// used later.
			if (Cheque.REESTABELECER_DATA_ATUAL.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				dataVencimento = DateUtil.getSQLDate();
				dataCompetencia = DateUtil.getSQLDate();
			}
			tra.setDataVencimento(dataVencimento);
			
			
			
			
			Perfil perfilPagador = new Perfil();
			// Without receipts nothing is generated: the item built above is discarded and the
			// method ends.
			if (recebimentos.size()>0){
				TransacaoRecebimento trr = recebimentos.get(0);
				Transacao aux = new Transacao();
				aux.setIdTransacao(trr.getIdTransacao());
				aux = findByPrimaryKey(aux, transaction, (Base)usuario  );
				
				//Para o caso de "baixa" o vencimento pode mudar, colocar a mesma data do vencimento
				//informa se a denvolução de cheque vai utilizar o vencimento como competência
                if(Validate.eq(configFinanceiro.getUtilizarDtVencComoCompetenciaDevolCheque(), 1)){
                    aux.setDataCompetencia(dataVencimento);
                }
			
				// The payer of the first receipt's transaction becomes the payer of the new debt.
				perfilPagador.setIdPerfil(aux.getIdPagador());
				perfilPagador = findByPrimaryKey(perfilPagador, transaction, (Base)usuario);
				// The first receipt's organization is used for the default charges and, below, is
				// written onto the user.
				Integer id_org = trr.getId_org();
				//Buscar os centros de custos dos recebimentos
				for (TransacaoRecebimento rec: recebimentos) {
					Transacao transacaoRecebimento = new Transacao();
					transacaoRecebimento.setIdTransacao(rec.getIdTransacao());
					transacaoRecebimento = findByPrimaryKey(transacaoRecebimento, transaction, (Base) usuario);
					ArrayList<TransacaoItem> itensTransacao = new ArrayList<TransacaoItem>();
					TransacaoItem ti = new TransacaoItem();
					ti.setIdTransacao(transacaoRecebimento.getIdTransacao());
					itensTransacao.addAll(findByOthersFields(ti, transaction, (Usuario) usuario));
					// Cost centres from every item of every receipt transaction are appended to
					// the single item without removing duplicates. Two receipts that each have
					// centre 5 give the item two entries for centre 5 before the rateio.
					for (TransacaoItem transacaoItem : itensTransacao) {
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(transacaoItem.getIdTransacaoItem());
						@SuppressWarnings("unchecked")
						ArrayList<TransacaoCentroCusto> centros = transacaoManager.findByOthersFields(tcc, transaction, (Base)usuario);
						item.getCentrosCusto().addAll(centros);
					}
				}	
				
				
				
				// Only the active default charges (encargoPadrao = 1) of the receipt's
				// organization are applied.
				ArrayList<Encargo> encargosPadroes = new ArrayList<Encargo>();
				Encargo enc = new Encargo();
				enc.setId_org(id_org);
				enc.setEncargoPadrao(1);
				enc.setStatus("ATIVO");
				encargosPadroes.addAll(findByOthersFields(enc, transaction, (Usuario)usuario));
				transacoes.add(tra);
				// Recomputes the cost-centre split of the collected centres before the
				// transactions are generated.
				transacoes = transacaoManager.calculaRateioPercentualCentroCusto(transacoes, true);				
				Usuario user = (Usuario)usuario;
				
				//Somente se a competencia for nula eu coloco a competencia do recebimento
				if(dataCompetencia == null){
					dataCompetencia = aux.getDataCompetencia();
				}
				
				// usuario is cast, not copied, so this changes the org on the caller's user
				// object, and the change is still there after the method returns.
				if(id_org != null){
					user.setId_org(id_org);
				}
				// No discounts, agreements or payer items are passed; the competence is today
				// (ATUAL), or the first receipt's competence, which may already have been replaced
				// by the due date through the configuration flag above.
				transacoes = transacaoManager.gerarTransacoes4(perfilPagador, transacoes, encargosPadroes, new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia, false, false, "", Transacao.CHEQUE, user, transaction);
				// When the original transaction has a responsible person, every generated
				// transaction is given the same one and saved again in the same transaction.
				if (aux.getIdResponsavel() != null)
				for (Transacao t2 : transacoes) {
					t2.setIdResponsavel(aux.getIdResponsavel());
					try {
						transaction.update(t2, usuario);
					} catch (SQLException e) {
						throw new GenericException(e);
					}
				}
			}				
		}
	}
	
	
	/**
	 * Stand-alone form of the debt re-establishment with its own transaction. It runs only for a
	 * cheque that is CANCELADO with a cancellation date, DEVOLVIDO for any motive, or RESGATADO.
	 * Otherwise it follows the same guards, dates and generation as
	 * reestabelecerDividaChequeEvent.
	 */
	public void reestabelecerDivida(Cheque cheque, IUsuario usuario) throws GenericException, RemoteException{
		ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
		configFinanceiro.setId_org(usuario.idOrganizacao());
		configFinanceiro =findByCache(configFinanceiro, usuario);
		
		//reestabelece a divida somente se a situação for CANCELADO, DEVOLVIDO E RESGATADO   
		boolean reestabelecerDivida = false;
		// Unlike devolverCheque, DEVOLVIDO alone is enough here; the return motive is not
		// consulted.
		reestabelecerDivida = (Cheque.CANCELADO.equals(cheque.getSituacao()) && (cheque.getDataCancelamento()!=null));
		if (!reestabelecerDivida)
			reestabelecerDivida = (Cheque.DEVOLVIDO.equals( cheque.getSituacao()));
		if (!reestabelecerDivida) 
			reestabelecerDivida = (Cheque.RESGATADO.equals( cheque.getSituacao()));			
		if (reestabelecerDivida == false) return;
		//Existe algum item que o cheque foi utilizado como centro de custo que esteja ativo?
		String query = "select distinct t.id_transacao from tb_transacao_item ti, tb_transacao t where ti.id_transacao = t.id_transacao and ti.tipo = 'CHEQUE' and ti.id_referencia =  "+cheque.getIdCheque() + " and t.status = 'ATIVO' ";
		
		// Both guard queries run inside the new transaction before anything is written.
		Transaction transaction = DataModulo.newTransaction();
		try {
			transaction.startTransaction();
			ResultSet rs = transaction.executeQuery(query);
			boolean isReturn = false;
			if(rs.next()){
				isReturn = true;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Returning here skips the commit, but nothing has been written yet, and finally still
			// closes the connection.
			if (isReturn) return;
			
			//Teve algum cancelamento? 
			query = "select distinct t.id_transacao from tb_transacao_recebimento tr, tb_transacao t where tr.id_transacao = t.id_transacao and tr.id_cheque = "+cheque.getIdCheque() + " and t.status = 'ATIVO' and t.operacao = '-' ";
			ResultSet rs2 = transaction.executeQuery(query);
			boolean isReturn2 = false;
			if(rs2.next()){
				isReturn2 = true;
			}
			try {
				rs2.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Same second guard as in the event version: an active '-' transaction paid with this
			// cheque ends the method.
			if (isReturn2) return;
						
			TransacaoManager transacaoManager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdCheque(cheque.getIdCheque());
			ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
			Transacao tra = new Transacao();
			tra.setOrigem(Transacao.CHEQUE);
			TransacaoItem item = new TransacaoItem();
	
			// Thrown inside the try, so the catch below rolls back and wraps it in another
			// GenericException.
			if (configFinanceiro == null || configFinanceiro.getIdPlanoContaDevolucaoCheque() == null){
				throw new GenericException("Para realizar o cancelamento de cheques deve ser informado o plano de conta\n" +
						"para devolução de cheque nas Configurações Financeiras Gerais, Este plano é necessario\n"+
						"para restabelecer a divida relacionada ao cheque para o pagador/fornecedor.");
			}
			
			item.setIdReferencia(cheque.getIdCheque());
			item.setTipo(Transacao.CHEQUE);
			item.setValor(cheque.getValorCheque());
			item.setDescricao("Devolução/Cancelamento/Resgate de Cheque Nr. "+cheque.getChequeNumero());
			item.setCalculoFinal(0);
			item.setCalculoInicial(1);
			item.setIdReferencia(cheque.getIdCheque());
			item.setDadosBasicos(usuario, true);
			item.setIdPlanoConta(configFinanceiro.getIdPlanoContaDevolucaoCheque());
			item.setOperacao("SOMA");
			tra.getItens().add(item);
			
			Date dataVencimento = null;
			Date dataCompetencia = null;
	
			if (Cheque.REESTABELECER_DATA_DEVOLUCAO.equals(configFinanceiro.getReestabelecerChequeData())) {
				dataVencimento = (cheque.getDataDevolucao2()!=null ? cheque.getDataDevolucao2() : cheque.getDataDevolucao1());
				if (dataVencimento == null)
					dataVencimento = cheque.getDataPrevistaDeposito(); 
			}
			if (Cheque.REESTABELECER_DATA_PREV_DEPOSITO.equals(configFinanceiro.getReestabelecerChequeData()))
				dataVencimento = cheque.getDataPrevistaDeposito(); 
			
			// Para buscar uma transacao que envolva esse cheque...
			ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, transaction, (Base)usuario);
			
			if (Cheque.REESTABELECER_DATA_VENCIMENTO.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				TransacaoRecebimento trr = recebimentos.get(0);
				Transacao aux = new Transacao();
				aux.setIdTransacao(trr.getIdTransacao());
				aux = findByPrimaryKey(aux, transaction, (Base) usuario );
				dataVencimento = aux.getDataVencimento();
			}
			if (Cheque.REESTABELECER_DATA_RESGATE.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				if (cheque.getDataResgate() == null) {
					String msg = "O cheque nº "+cheque.getChequeNumero()+" não possui a data de resgate informada.";
					if (Cheque.DEVOLVIDO.equals(cheque.getSituacao()))
						msg += "\nVerifique se o motivo utilizado para devolução do cheque está marcado para restabelecer a dívida.";
					throw new GenericException(msg);
				} 
				dataVencimento = DateUtil.getSQLDate(cheque.getDataResgate());
			}
			if (Cheque.REESTABELECER_DATA_ATUAL.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentos.size() > 0) {
				dataVencimento = DateUtil.getSQLDate();
				dataCompetencia = DateUtil.getSQLDate();
			}
			tra.setDataVencimento(dataVencimento);
			
			Perfil perfilPagador = new Perfil();
			// As in the event version, the debt is generated only from existing receipts, using
			// the first one for payer, competence and responsible.
			if (recebimentos.size()>0){
				TransacaoRecebimento trr = recebimentos.get(0);
				Transacao aux = new Transacao();
				aux.setIdTransacao(trr.getIdTransacao());
				aux = findByPrimaryKey(aux, transaction, (Base)usuario  );
				
				//Para o caso de "baixa" o vencimento pode mudar, colocar a mesma data do vencimento
				//informa se a denvolução de cheque vai utilizar o vencimento como competência
                if(Validate.eq(configFinanceiro.getUtilizarDtVencComoCompetenciaDevolCheque(), 1)){
                    aux.setDataCompetencia(dataVencimento);
                }
			
				perfilPagador.setIdPerfil(aux.getIdPagador());
				perfilPagador = findByPrimaryKey(perfilPagador, transaction, (Base)usuario);
				Integer id_org = trr.getId_org();
				//Buscar os centros de custos dos recebimentos
				for (TransacaoRecebimento rec: recebimentos) {
					Transacao transacaoRecebimento = new Transacao();
					transacaoRecebimento.setIdTransacao(rec.getIdTransacao());
					transacaoRecebimento = findByPrimaryKey(transacaoRecebimento, transaction, (Base) usuario);
					ArrayList<TransacaoItem> itensTransacao = new ArrayList<TransacaoItem>();
					TransacaoItem ti = new TransacaoItem();
					ti.setIdTransacao(transacaoRecebimento.getIdTransacao());
					itensTransacao.addAll(findByOthersFields(ti, transaction, (Usuario) usuario));
					for (TransacaoItem transacaoItem : itensTransacao) {
						TransacaoCentroCusto tcc = new TransacaoCentroCusto();
						tcc.setIdTransacaoItem(transacaoItem.getIdTransacaoItem());
						@SuppressWarnings("unchecked")
						ArrayList<TransacaoCentroCusto> centros = transacaoManager.findByOthersFields(tcc, transaction, (Base)usuario);
						item.getCentrosCusto().addAll(centros);
					}
				}	
				ArrayList<Encargo> encargosPadroes = new ArrayList<Encargo>();
				Encargo enc = new Encargo();
				enc.setId_org(id_org);
				enc.setEncargoPadrao(1);
				enc.setStatus("ATIVO");
				encargosPadroes.addAll(findByOthersFields(enc, transaction, (Usuario)usuario));
				transacoes.add(tra);
				transacoes = transacaoManager.calculaRateioPercentualCentroCusto(transacoes, true);				
				Usuario user = (Usuario)usuario;
				
				//Somente se a competencia for nula eu coloco a competencia do recebimento
				if(dataCompetencia == null)
					dataCompetencia = aux.getDataCompetencia();
				
				if(id_org != null){
					user.setId_org(id_org);
				}
				// The user's org may have been replaced by the receipt's org just above, and this
				// call receives that altered user.
				transacoes = transacaoManager.gerarTransacoes4(perfilPagador, transacoes, encargosPadroes, new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia, false, false, "", Transacao.CHEQUE, user, transaction);
				if (aux.getIdResponsavel() != null)
				for (Transacao t2 : transacoes) {
					t2.setIdResponsavel(aux.getIdResponsavel());
					try {
						transaction.update(t2, usuario);
					} catch (SQLException e) {
						throw new GenericException(e);
					}
				}
			}	
			// Commits only when every step succeeded. Any exception, including the configuration
			// error, is rolled back in the catch below.
			transaction.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				transaction.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	/**
	 * Re-establishes the debt and/or reverses the original receipts, depending on tipo. tipo 0
	 * does both, 1 only generates the new debts (NOVA_DIVIDA) and 2 only reverses (ESTORNO_CAIXA).
	 * Receipts are split by the operacao of their transaction ('+' receita, '-' despesa), and each
	 * side gets its own transaction, plan account and dates. With cancelar the cheque is also
	 * marked CANCELADO.
	 */
	public void reestabelecerDivida2(Cheque cheque, boolean cancelar, int tipo, IUsuario usuario) throws GenericException, RemoteException{
		ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
		configFinanceiro.setId_org(usuario.idOrganizacao());
		configFinanceiro =findByCache(configFinanceiro, usuario);
		
		// Cancelled cheques with a cancellation date, deposited cheques and reversed cheques are
		// refused before any transaction is opened.
		if (Cheque.CANCELADO.equals(cheque.getSituacao()) && (cheque.getDataCancelamento()!=null))
			throw new GenericException("O cheque CANCELADO não poderá reestabelecer a dívida");
		
		if (Cheque.DEPOSITADO.equals( cheque.getSituacao())) 
			throw new GenericException("O cheque DEPOSITADO não poderá reestabelecer a dívida");		
		
		if (Cheque.ESTORNADO.equals( cheque.getSituacao())) 
			throw new GenericException("O cheque ESTORNADO não poderá reestabelecer a dívida");		
		
		
		//Existe algum item que o cheque foi utilizado como centro de custo que esteja ativo?
		
		String query = " select distinct  t.id_transacao "+ 
			" from  tb_transacao_item ti,  tb_transacao t "+
			" where  ti.id_transacao = t.id_transacao "+
			" and ti.tipo = 'CHEQUE' "+ 
		    " and ti.id_referencia =  "+cheque.getIdCheque() + " "+
		    " and t.status = 'ATIVO' "+
		    // Se já foi estornado através da troca de status de forma a gerar uma nova transação de débito na conta.. 
		    " and exists (SELECT mc.id_cheque "+
				"\t\t\t\tfrom tb_movimento_cheque mc "+
				"\t\t\t\twhere mc.tipo = 'ESTORNO_CAIXA' "+
				"\t\t\t\t\tand mc.id_cheque = '"+cheque.getIdCheque()+"' ) ";

		// Same search, but keyed on a NOVA_DIVIDA movement, meaning the debt was already
		// re-established.
		String query2= " select distinct  t.id_transacao "+
			" from  tb_transacao_item ti,  tb_transacao t "+
			" where  ti.id_transacao = t.id_transacao "+
			" and ti.tipo = 'CHEQUE' "+
		    " and ti.id_referencia =  "+cheque.getIdCheque() + " "+
		    " and t.status = 'ATIVO' "+
		    // Se já foi restabelecida através da troca de status de forma a gerar uma nova transação de crédito na conta.. 
		    " and exists (SELECT mc.id_cheque "+
				"\t\t\t\tfrom tb_movimento_cheque mc "+
				"\t\t\t\twhere mc.tipo = 'NOVA_DIVIDA' "+
				"\t\t\t\t\tand mc.id_cheque = '"+cheque.getIdCheque()+"' ) ";

		Transaction transaction = DataModulo.newTransaction();
		try {
			transaction.startTransaction();
			
			ResultSet rs = transaction.executeQuery(query);
			boolean isReturn = false;
			// A previous reversal blocks only the modes that reverse (tipo 0 or 2). For tipo 1 the
			// first query is still run but its result is ignored.
			if(rs.next() && (tipo == 0 || tipo == 2)){
				isReturn = true;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (isReturn) {
				throw new GenericException("Já foi realizado a operação de Estorno deste cheque (criada "+
						"\numa transação de operação contrária no valor do cheque)");
			}
			
			rs = transaction.executeQuery(query2);
			isReturn = false;
			// A previous re-establishment blocks only the modes that generate debt (tipo 0 or 1).
			if(rs.next() && (tipo == 0 || tipo == 1)){
				isReturn = true;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (isReturn) {
				throw new GenericException("Já foi realizado a operação de Reestabelecimento de dívida deste " +
						"\ncheque (criada uma transação de operação contrária no valor do cheque");
			}
			 
			
			
			
			TransacaoManager transacaoManager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			ArrayList<Transacao> transacoesReceita = new ArrayList<Transacao>(0);
			ArrayList<Transacao> transacoesDespesa = new ArrayList<Transacao>(0);
			// Two parallel transactions: trReceita adds to the receivable side and trDespesa
			// subtracts on the payable side.
			Transacao trReceita = new Transacao();
			trReceita.setOrigem(Transacao.CHEQUE);
			
			Transacao trDespesa = new Transacao();
			trDespesa.setOrigem(Transacao.CHEQUE);
			
			trReceita.setOperacao("SOMA");
			trDespesa.setOperacao("SUBTRAI");
			
			
				TransacaoItem itemReceita = new TransacaoItem();
				TransacaoItem itemDespesa = new TransacaoItem();
				
				// Both the receita and the despesa devolution plan accounts must be configured,
				// even when only one side has receipts.
				if (configFinanceiro == null || configFinanceiro.getIdPlanoContaDevolucaoCheque() == null || 
						configFinanceiro.getIdPlanoContaDevolucaoChequeDespesas() == null){
					throw new GenericException("Para realizar esta operação, deve ser informado o plano de conta\n" +
							"para devolução de cheques nas Configurações Financeiras Gerais, \n este plano é necessario para restabelecer a divida relacionada \n ao cheque para o pagador/fornecedor.");
				} else {
					itemReceita.setIdReferencia(cheque.getIdCheque());
					itemReceita.setTipo(Transacao.CHEQUE);
					itemReceita.setValor(cheque.getValorCheque());
					itemReceita.setDescricao("Devolução/Cancelamento/Resgate de Cheque Nr. "+cheque.getChequeNumero());
					itemReceita.setCalculoFinal(0);
					itemReceita.setCalculoInicial(1);
					itemReceita.setIdReferencia(cheque.getIdCheque());
					itemReceita.setDadosBasicos(usuario, true);
					itemReceita.setIdPlanoConta(configFinanceiro.getIdPlanoContaDevolucaoCheque());
					
					itemDespesa.setIdReferencia(cheque.getIdCheque());
					itemDespesa.setTipo(Transacao.CHEQUE);
					itemDespesa.setValor(cheque.getValorCheque());
					itemDespesa.setDescricao("Devolução/Cancelamento/Resgate de Cheque Nr. "+cheque.getChequeNumero());
					itemDespesa.setCalculoFinal(0);
					itemDespesa.setCalculoInicial(1);
					itemDespesa.setIdReferencia(cheque.getIdCheque());
					itemDespesa.setDadosBasicos(usuario, true);
					// Each item takes the operation of its own side: SUBTRAI with the despesa
					// plan, SOMA with the receita plan.
					itemDespesa.setOperacao("SUBTRAI");
		
					itemReceita.setOperacao("SOMA");
					itemDespesa.setIdPlanoConta(configFinanceiro.getIdPlanoContaDevolucaoChequeDespesas());
					
					
					trReceita.getItens().add(itemReceita);
	
					trDespesa.getItens().add(itemDespesa);
	
				}
				
				Date dataVencimento = null;
				Date dataCompetencia = null;
				
				Date dataVencimento2 = null;
				Date dataCompetencia2 = null;
				
				// Same due-date rules as reestabelecerDivida, with dataVencimento for receita and
				// dataVencimento2 for despesa.
				if (Cheque.REESTABELECER_DATA_DEVOLUCAO.equals(configFinanceiro.getReestabelecerChequeData())) {
					dataVencimento = (cheque.getDataDevolucao2()!=null ? cheque.getDataDevolucao2() : cheque.getDataDevolucao1());
					if (dataVencimento == null){
						dataVencimento = cheque.getDataPrevistaDeposito();
						dataVencimento2 = cheque.getDataPrevistaDeposito();
					}
					
				}
				if (Cheque.REESTABELECER_DATA_PREV_DEPOSITO.equals(configFinanceiro.getReestabelecerChequeData())){
					dataVencimento = cheque.getDataPrevistaDeposito();
					dataVencimento2 = cheque.getDataPrevistaDeposito();
				}
				
				
				// Only ATIVO receipts paid with this cheque are considered here, unlike the other
				// debt methods, which do not filter by status.
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdCheque(cheque.getIdCheque());
				tr.setStatus("ATIVO");
				
				
				
				// The EXISTS clause keeps receipts whose transaction has operacao '+'; the next
				// query keeps those with '-'. A cheque may have receipts on both sides.
				ArrayList<TransacaoRecebimento> recebimentosReceita = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, transaction, (Base)usuario,
						" EXISTS (	SELECT t.id_transacao FROM tb_transacao t WHERE t.id_transacao = tr.id_transacao AND t.operacao = '+') ", null, null );

				ArrayList<TransacaoRecebimento> recebimentosDespesa = (ArrayList<TransacaoRecebimento>) findByOthersFields(tr, transaction, (Base)usuario,
						" EXISTS (	SELECT t.id_transacao FROM tb_transacao t WHERE t.id_transacao = tr.id_transacao AND t.operacao = '-') ", null, null );

				// VENCIMENTO takes each side's due date from the first receipt of that side.
				if (Cheque.REESTABELECER_DATA_VENCIMENTO.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentosReceita.size() > 0) {
					TransacaoRecebimento trr = recebimentosReceita.get(0);
					Transacao aux = new Transacao();
					aux.setIdTransacao(trr.getIdTransacao());
					aux = findByPrimaryKey(aux, transaction, (Base) usuario );
					dataVencimento = aux.getDataVencimento();
				}
				
				if (Cheque.REESTABELECER_DATA_VENCIMENTO.equals(configFinanceiro.getReestabelecerChequeData()) && recebimentosDespesa.size() > 0) {
					TransacaoRecebimento trd = recebimentosDespesa.get(0);
					Transacao aux2 = new Transacao();
					aux2.setIdTransacao(trd.getIdTransacao());
					aux2 = findByPrimaryKey(aux2, transaction, (Base) usuario );
					dataVencimento2 = aux2.getDataVencimento();
				}
				// RESGATE applies to both sides whenever either side has receipts, and fails when
				// the rescue date is missing.
				if (Cheque.REESTABELECER_DATA_RESGATE.equals(configFinanceiro.getReestabelecerChequeData()) && (recebimentosReceita.size() > 0 || recebimentosDespesa.size() > 0)) {
					if (cheque.getDataResgate() == null) {
						String msg = "O cheque nº "+cheque.getChequeNumero()+" não possui a data de resgate informada.";
						if (Cheque.DEVOLVIDO.equals( cheque.getSituacao()))
							msg += "\nVerifique se o motivo utilizado para devolução do cheque está marcado para restabelecer a dívida.";
						throw new GenericException(msg);
					} 
					dataVencimento = DateUtil.getSQLDate(cheque.getDataResgate());
					dataVencimento2 = DateUtil.getSQLDate(cheque.getDataResgate());
					
				}
				if (Cheque.REESTABELECER_DATA_ATUAL.equals(configFinanceiro.getReestabelecerChequeData()) && (recebimentosReceita.size() > 0 || recebimentosDespesa.size() > 0)) {
					dataVencimento = DateUtil.getSQLDate();
					dataCompetencia = DateUtil.getSQLDate();
					
					dataVencimento2 = DateUtil.getSQLDate();
					dataCompetencia2 = DateUtil.getSQLDate();
				}
				// Dates left null here are filled later from the receipt's competence or by
				// estornaTransacaoCheque.
				trReceita.setDataVencimento(dataVencimento);
				trDespesa.setDataVencimento(dataVencimento2);
				
				trReceita.setDataCompetencia(dataCompetencia);
				trDespesa.setDataCompetencia(dataCompetencia2);
				
				// Both new transactions start unconsolidated.
				trReceita.setConsolidado(0);
				trDespesa.setConsolidado(0);
				
				
				
				
				Perfil perfilPagador = new Perfil();
				Perfil perfilPagador2 = new Perfil();
				// The cheque is marked CANCELADO with a fixed motive. Only tipo 1 stamps the
				// cancellation date; for 0 and 2 the existing date is kept. The cheque row and its
				// movement are written before any transaction is generated.
				if(cancelar ){
					if (tipo==1)
						cheque.setDataCancelamento(DateUtil.getTimestamp());
					cheque.setMotivoCancelamento("Cancelamento por reestabelecimento de dívida");
					cheque.setSituacao(Cheque.CANCELADO);
					transaction.update(cheque, usuario);
					criarMovimento(cheque, "Cancelamento de Cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, transaction);
				}

				// The receita side is handled only when there are '+' receipts; its first receipt
				// supplies payer, organization, competence and responsible.
				if (recebimentosReceita.size()>0){
					TransacaoRecebimento trr = recebimentosReceita.get(0);
					Transacao aux = new Transacao();
					aux.setIdTransacao(trr.getIdTransacao());
					aux = findByPrimaryKey(aux, transaction, (Base)usuario  );
					

					//Para o caso de "baixa" o vencimento pode mudar, colocar a mesma data do vencimento
					//informa se a denvolução de cheque vai utilizar o vencimento como competência
	                if(Validate.eq(configFinanceiro.getUtilizarDtVencComoCompetenciaDevolCheque(), 1)){
	                    aux.setDataCompetencia(dataVencimento);
	                }
					
					perfilPagador.setIdPerfil(aux.getIdPagador());
					perfilPagador = findByPrimaryKey(perfilPagador, transaction, (Base)usuario);
					Integer id_org = trr.getId_org();
					//Buscar os centros de custos dos recebimentos
					for (TransacaoRecebimento rec: recebimentosReceita) {
						Transacao transacaoRecebimento = new Transacao();
						transacaoRecebimento.setIdTransacao(rec.getIdTransacao());
						transacaoRecebimento = findByPrimaryKey(transacaoRecebimento, transaction, (Base) usuario);
						ArrayList<TransacaoItem> itensTransacao = new ArrayList<TransacaoItem>();
						TransacaoItem ti = new TransacaoItem();
						ti.setIdTransacao(transacaoRecebimento.getIdTransacao());
						itensTransacao.addAll(findByOthersFields(ti, transaction, (Usuario) usuario));
						for (TransacaoItem transacaoItem : itensTransacao) {
							TransacaoCentroCusto tcc = new TransacaoCentroCusto();
							tcc.setIdTransacaoItem(transacaoItem.getIdTransacaoItem());
							@SuppressWarnings("unchecked")
							ArrayList<TransacaoCentroCusto> centros = transacaoManager.findByOthersFields(tcc, transaction, (Base)usuario);
							// Each centre gets new basic data and a new id from getGen. Centres
							// whose idCentroCusto is already on itemReceita from earlier items are
							// skipped. Example: item A with centres 5 and 7 adds both; item B with
							// 5 and 9 then adds only 9.
							ArrayList<TransacaoCentroCusto> centrosNovos = new ArrayList<TransacaoCentroCusto> ();
							//ajusta os rateios
							for (TransacaoCentroCusto trancc : centros) {
								trancc.setDadosBasicos(usuario, true);
								trancc.setIdTransacaoCentroCusto(getGen(trancc));
								// The id list is rebuilt for each centre, but itemReceita changes
								// only after this inner loop, so duplicates within one item's own
								// centres are not filtered.
								String idsCentroCusto =  StringUtil.commafyIds(itemReceita.getCentrosCusto(), "idCentroCusto");
								if (!Arrays.asList(idsCentroCusto.replace(" ", "").split(",")).contains( trancc.getIdCentroCusto().toString() ) ){
									centrosNovos.add( trancc );
								}
							}
							itemReceita.getCentrosCusto().addAll(centrosNovos);
						}
					}	
					ArrayList<Encargo> encargosPadroes = new ArrayList<Encargo>();
					Encargo enc = new Encargo();
					enc.setId_org(id_org);
					enc.setEncargoPadrao(1);
					enc.setStatus("ATIVO");
					encargosPadroes.addAll(findByOthersFields(enc, transaction, (Usuario)usuario));
					transacoesReceita.add(trReceita);
					
					transacoesReceita = transacaoManager.calculaRateioPercentualCentroCusto(transacoesReceita, true);				
					Usuario user = (Usuario)usuario;
					
					//Somente se a competencia for nula eu coloco a competencia do recebimento
					if(dataCompetencia == null)
						dataCompetencia = aux.getDataCompetencia();
					
					if(id_org != null)
						user.setId_org(id_org);
					// Transactions are generated only for tipo 0 or 1. Each generated transaction
					// gets a NOVA_DIVIDA movement, which is what query2 later looks for.
					if (tipo == 0 || tipo == 1){
						transacoesReceita = transacaoManager.gerarTransacoes4(perfilPagador, transacoesReceita, encargosPadroes, new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia, false, false, "", Transacao.CHEQUE, user, transaction);
						for (Transacao trrr : transacoesReceita) {
							criarMovimento(cheque, "Reestabelecimento de dívida (transação de receita)", MovimentoCheque.NOVA_DIVIDA, trrr.getIdTransacao(), null, usuario, transaction);
						}
						
					}

					// With tipo 2 this loop still updates the entries of transacoesReceita, which
					// then hold trReceita as built here rather than a generated transaction.
					if (aux.getIdResponsavel() != null)
					for (Transacao t2 : transacoesReceita) {
						t2.setIdResponsavel(aux.getIdResponsavel());
						try {
							transaction.update(t2, usuario);
						} catch (SQLException e) {
							throw new GenericException(e);
						}
					}
				}	
				// Same steps for the '-' receipts, using perfilPagador2, dataVencimento2 and
				// dataCompetencia2.
				if (recebimentosDespesa.size()>0){
					TransacaoRecebimento trr = recebimentosDespesa.get(0);
					Transacao aux = new Transacao();
					aux.setIdTransacao(trr.getIdTransacao());
					aux = findByPrimaryKey(aux, transaction, (Base)usuario  );
					
					//Para o caso de "baixa" o vencimento pode mudar, colocar a mesma data do vencimento
					//informa se a denvolução de cheque vai utilizar o vencimento como competência
	                if(Validate.eq(configFinanceiro.getUtilizarDtVencComoCompetenciaDevolCheque(), 1)){
	                    aux.setDataCompetencia(dataVencimento2);
	                }
					
					
					perfilPagador2.setIdPerfil(aux.getIdPagador());
					perfilPagador2 = findByPrimaryKey(perfilPagador2, transaction, (Base)usuario);
					Integer id_org = trr.getId_org();
					//Buscar os centros de custos dos recebimentos
					for (TransacaoRecebimento rec: recebimentosDespesa) {
						Transacao transacaoRecebimento = new Transacao();
						transacaoRecebimento.setIdTransacao(rec.getIdTransacao());
						transacaoRecebimento = findByPrimaryKey(transacaoRecebimento, transaction, (Base) usuario);
						ArrayList<TransacaoItem> itensTransacao = new ArrayList<TransacaoItem>();
						TransacaoItem ti = new TransacaoItem();
						ti.setIdTransacao(transacaoRecebimento.getIdTransacao());
						itensTransacao.addAll(findByOthersFields(ti, transaction, (Usuario) usuario));
						// Unlike the receita side, centres are appended here without the duplicate
						// check or new ids.
						for (TransacaoItem transacaoItem : itensTransacao) {
							TransacaoCentroCusto tcc = new TransacaoCentroCusto();
							tcc.setIdTransacaoItem(transacaoItem.getIdTransacaoItem());
							@SuppressWarnings("unchecked")
							ArrayList<TransacaoCentroCusto> centros = transacaoManager.findByOthersFields(tcc, transaction, (Base)usuario);
							itemDespesa.getCentrosCusto().addAll(centros);
						}
						
					}	
					ArrayList<Encargo> encargosPadroes = new ArrayList<Encargo>();
					Encargo enc = new Encargo();
					enc.setId_org(id_org);
					enc.setEncargoPadrao(1);
					enc.setStatus("ATIVO");
					encargosPadroes.addAll(findByOthersFields(enc, transaction, (Usuario)usuario));
					transacoesDespesa.add(trDespesa);
					transacoesDespesa = transacaoManager.calculaRateioPercentualCentroCusto(transacoesDespesa, true);				
					Usuario user = (Usuario)usuario;

					//Somente se a competencia for nula eu coloco a competencia do recebimento
					if(dataCompetencia2 == null)
						dataCompetencia2 = aux.getDataCompetencia();

					if(id_org != null)
						user.setId_org(id_org);
					if (tipo == 0 || tipo == 1){
						
						transacoesDespesa = transacaoManager.gerarTransacoes4(perfilPagador2, transacoesDespesa, encargosPadroes, new ArrayList<Desconto>(0), new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0), dataCompetencia2, false, false, "", Transacao.CHEQUE, user, transaction);
						for (Transacao trrr : transacoesDespesa) {
							criarMovimento(cheque, "Reestabelecimento de dívida (transação de despesa)", MovimentoCheque.NOVA_DIVIDA, trrr.getIdTransacao(), null, usuario, transaction);
						}

					}

					if (aux.getIdResponsavel() != null)
						for (Transacao t2 : transacoesDespesa) {
							t2.setIdResponsavel(aux.getIdResponsavel());
							try {
								transaction.update(t2, usuario);
							} catch (SQLException e) {
								throw new GenericException(e);
							}
					}
			}

			//Estorna toda Transação
			Date dataEstorno = null;
			// Reversal date rule. DEVOLUCAO uses the second return date or the first; RECEBIMENTO
			// uses the receipt date of the first receita receipt, or of the first despesa receipt
			// if there is none; VENCIMENTO and ATUAL follow below.
			if (Cheque.ESTORNAR_DATA_DEVOLUCAO.equals(configFinanceiro.getEstornarChequeData())) 
				dataEstorno = (cheque.getDataDevolucao2()!=null ? cheque.getDataDevolucao2() :
					cheque.getDataDevolucao1());
			if (Cheque.ESTORNAR_DATA_RECEBIMENTO.equals(configFinanceiro.getEstornarChequeData())){
				TransacaoRecebimento trr = null;
				if (recebimentosReceita.isEmpty() == false){ 
					trr = recebimentosReceita.get(0);
				}else if (recebimentosDespesa.isEmpty() == false){
					trr = recebimentosDespesa.get(0);
				}
				if (trr != null){
					dataEstorno = DateUtil.getSQLDate(trr.getDataRecebimento());
				}
			}
			// VENCIMENTO takes the due date stored on the first receipt itself (receita first,
			// despesa otherwise).
			if (Cheque.ESTORNAR_DATA_VENCIMENTO.equals(configFinanceiro.getEstornarChequeData()) && (recebimentosReceita.size() > 0 || recebimentosDespesa.size() > 0)) {
				TransacaoRecebimento trr = new TransacaoRecebimento();
				if (recebimentosReceita.isEmpty() == false){
					trr = recebimentosReceita.get(0);
				}
				else{
					trr = recebimentosDespesa.get(0);
				}
				Transacao aux = new Transacao();
				aux.setIdTransacao(trr.getIdTransacao());
				aux = findByPrimaryKey(aux, transaction, (Base) usuario );
				dataEstorno = trr.get_dataVencimentoTransacao();
			}
			if (Cheque.ESTORNAR_DATA_ATUAL.equals(configFinanceiro.getEstornarChequeData())) 
				dataEstorno = DateUtil.getSQLDate();
			
			// Any rule that leaves no date, such as a cheque without return dates under DEVOLUCAO,
			// falls back to today.
			if (dataEstorno == null)
				dataEstorno = DateUtil.getSQLDate();
			
			
			
			//estornar as transações
			if (recebimentosReceita.size() > 0 && (tipo == 0 || tipo ==2)){
				// Reversal runs only for tipo 0 or 2. It loads the first receita receipt's
				// transaction and adds to it the items of the first receita transaction built
				// above.
				Transacao trans = new Transacao();
				trans.setIdTransacao(recebimentosReceita.get(0).getIdTransacao());
				trans = findByPrimaryKey( trans, transaction, (Base) usuario);
				if (trans != null){
					ArrayList<TransacaoItem> tis = transacoesReceita.get(0).getItens();
					trans.getItens().addAll( tis );
					// The copy to be reversed is detached from any financial agreement.
					trans.setIdAcordoFinanceiro(null);
					
					// The receipt date is moved to the reversal date in memory only.
					// estornaTransacaoCheque uses it for the closed-cash check and as the receipt
					// date of the reversal.
					recebimentosReceita.get(0).setDataRecebimento(DateUtil.getTimestamp(dataEstorno));
					trans.setDataCompetencia(dataEstorno);
					trans.setDataVencimento(dataEstorno);
					
					estornaTransacaoCheque( trans, cheque, recebimentosReceita.get(0), usuario, transaction );
					
				}
			}
			// Same reversal for the first despesa receipt, dated on the same reversal date.
			if (recebimentosDespesa.size() > 0 && (tipo == 0 || tipo ==2)){
				Transacao trans = new Transacao();
				trans.setIdTransacao(recebimentosDespesa.get(0).getIdTransacao());
				trans = findByPrimaryKey( trans, (Base) usuario);
				if (trans != null){
					ArrayList<TransacaoItem> tis = transacoesDespesa.get(0).getItens();
					trans.getItens().addAll( tis );
					
					recebimentosDespesa.get(0).setDataRecebimento(DateUtil.getTimestamp(dataEstorno));
					trans.setDataCompetencia(dataEstorno);
					trans.setDataVencimento(dataEstorno);
					
					estornaTransacaoCheque( trans, cheque, recebimentosDespesa.get(0), usuario, transaction );
				}
			}
			transaction.commitTransaction();			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				transaction.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	

	/**
	 * Books the reverse of a transaction that was paid with the cheque. It flips the operation,
	 * replaces all items with one estorno item, generates the new transaction, checks that the
	 * cash of the cheque's account is not closed on the receipt date, receives it, and records an
	 * ESTORNO_CAIXA movement. With a null trxx it opens, commits and closes its own transaction;
	 * otherwise it works inside the caller's.
	 */
	public void estornaTransacaoCheque(Transacao transacao, Cheque cheque, TransacaoRecebimento tr, IUsuario usuario, Transaction trxx) throws GenericException, RemoteException {
		// True only when this method created the transaction, and then it is also the only case
		// where the method commits and closes.
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			// A null transaction ends the method with nothing written.
			if (transacao == null) return;
			
			// '+' or SOMA becomes SUBTRAI, and anything else becomes SOMA. For example, a receipt
			// that added money is now booked as a subtraction.
			if ("+".equals(transacao.getOperacao()) || "SOMA".equals(transacao.getOperacao())) 
				transacao.setOperacao("SUBTRAI");
			else 
				transacao.setOperacao("SOMA");
			transacao.setConsolidado(0);
			transacao.setSituacao(Transacao.ABERTO);
			transacao.setDescricao("Estorno de cheque - reestabelecimento de dívida.");
			// Clearing the id makes gerarTransacoes4 treat the object as a new transaction instead
			// of the loaded one.
			transacao.setIdTransacao(null);
			
			// Missing competence or due dates default to today, and the competence is passed on to
			// gerarTransacoes4 below.
			if (transacao.getDataCompetencia()==null)
				transacao.setDataCompetencia(DateUtil.getSQLDate());
			if (transacao.getDataVencimento()==null)
				transacao.setDataVencimento(DateUtil.getSQLDate());
			
			Perfil perfilPagador = new Perfil();
			perfilPagador.setIdPerfil(transacao.getIdPagador());
			// The payer is looked up outside trxx, and a missing payer aborts the reversal.
			perfilPagador = findByPrimaryKey(perfilPagador, (Usuario) usuario);
			
			if (perfilPagador == null) throw new GenericException("Perfil pagador não encontrado.");
			
			TransacaoManager transacaoManager = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			ArrayList<Transacao> trs = new ArrayList<Transacao>();
			
			//config
			ConfiguracaoFinanceiro configFinanceiro = new ConfiguracaoFinanceiro();
			configFinanceiro.setId_org(usuario.idOrganizacao());
			configFinanceiro =findByCache(configFinanceiro, usuario);
			
			// plano de conta
			TransacaoItem item = new TransacaoItem();
			
			
			// Both estorno plan accounts (receita and despesa) are required, whichever one is used
			// below.
			if (configFinanceiro == null || configFinanceiro.getIdPlanoContaEstornoCheque() == null  || 
					configFinanceiro.getIdPlanoContaEstornoChequeDespesas() == null ) {
								
				throw new GenericException("Para realizar o cancelamento de cheques deve ser informado o plano de conta\n" +
						"para estorno de cheques nas Configurações Financeiras Gerais, Este plano é necessario\n"+
						"para restabelecer a divida relacionada ao cheque para o pagador/fornecedor.");
			} 
			item.setIdReferencia(cheque.getIdCheque());
			item.setTipo(Transacao.CHEQUE);
			item.setValor(cheque.getValorCheque());
			item.setDescricao("Estorno de Cheque Nr. "+cheque.getChequeNumero());
			item.setCalculoFinal(0);
			item.setCalculoInicial(1);
			item.setIdReferencia(cheque.getIdCheque());
			item.setDadosBasicos(usuario, true);
			// Checked after the flip: a reversed receita (now SUBTRAI) uses the estorno plan with
			// SUBTRAI, and a reversed despesa uses the despesa estorno plan with SOMA.
			if ("-".equals( transacao.getOperacao() ) || "SUBTRAI".equals(transacao.getOperacao())) {
				item.setIdPlanoConta(configFinanceiro.getIdPlanoContaEstornoCheque());
				item.setOperacao("SUBTRAI");
			} else {
				item.setIdPlanoConta(configFinanceiro.getIdPlanoContaEstornoChequeDespesas());
				item.setOperacao("SOMA");
			}
			
			
			//Item 
			ArrayList<TransacaoItem> tis = transacao.getItens();
			ArrayList<TransacaoCentroCusto> tccs = new ArrayList<TransacaoCentroCusto>(); 
			// The cost centres of the first item are reused, so transacao must have at least one
			// item. They are changed in place, not copied: id, value, percentage and item link are
			// cleared so they are saved as new rows under the estorno item.
			for (ICentroCusto icc : tis.get(0).getCentrosCusto()) {
				TransacaoCentroCusto tcc = (TransacaoCentroCusto) icc;
				tcc.setIdTransacaoCentroCusto(null);
				tcc.setValor(0d);
				tcc.setPercentual(0d);
				tcc.setIdTransacaoItem(null);
				tccs.add(tcc);
			}
			item.getCentrosCusto().addAll(tccs);
			
			//Segue o fluxo.. 
			transacao.getItens().clear();
			// After this the transaction carries only the estorno item; the original items are
			// dropped from the list.
			transacao.getItens().add(item);
				
				
				
			
			
			// No charges, discounts, agreements or payer items are applied to the reversal.
			trs.add(transacao);
			trs = transacaoManager.gerarTransacoes4(perfilPagador, trs, new ArrayList<Encargo>(0), new ArrayList<Desconto>(0),
					new ArrayList<IConvenioTransacao>(0), new ArrayList<IPagadorItem>(0),				
					transacao.getDataCompetencia(), false, false, "", Transacao.CHEQUE, (Usuario)usuario, trxx);
			
			//Verificar se pode estornar no caixa
			AgenciaConta ac = new AgenciaConta();
			// The cheque's current account is where the reversal is received.
			ac.setIdAgenciaConta(cheque.getIdAgenciaConta());
			ac = findByPrimaryKey(ac, trxx, (Base)usuario);
			
			
			// The amount is reset to the cheque value with nothing paid yet, ready for
			// receberTransacao.
			transacao.setValor(cheque.getValorCheque());
			transacao.setValorPago(0d);
			transacao.setValorPagoReal(0d);
			
			
			// Any cash closing of this account dated on or after the receipt date blocks the
			// reversal.
			CaixaConta cc = new CaixaConta(); 
			cc.setIdAgenciaConta(ac.getIdAgenciaConta());
			@SuppressWarnings("unchecked")
			ArrayList<CaixaConta> ccs = (ArrayList<CaixaConta>)findByOthersFields(cc, trxx, (Base)usuario, " cc.data_fechamento >= date('"+DateUtil.getSQLDate(tr.getDataRecebimento())+"')", null, null);
			if (!ccs.isEmpty()) throw new GenericException ("Não é possível realizar esta operação pois o caixa está fechado.");
			// Receives the reversal in the cheque's account using the original receipt's dates,
			// type, notes and manual discount, and passes the cheque itself.
			transacaoManager.receberTransacao(transacao, ac, tr.getDataDeposito(), tr.getDataRecebimento(), tr.getDataLiquidacao(),
						tr.getObservacao(), tr.getIdTipoRecebimento(), cheque.getValorCheque(), tr.getValorDescontoManual(),
						cheque, null, false, null, false, true, (Usuario)usuario, trxx);
				
			// The ESTORNO_CAIXA movement stores the transaction id; reestabelecerDivida2 checks
			// for it and deletarMovimento uses it to undo the reversal.
			criarMovimento(cheque, "Estorno de cheque"+(transacao.getOperacao().equals("+")?"(despesa)":"(receita)"), MovimentoCheque.ESTORNO_CAIXA, transacao.getIdTransacao(), null, usuario, trxx);
			// A caller that supplied trxx keeps control of the commit; on failure the catch still
			// rolls back trxx, whoever opened it.
			if (closeConnection)
				trxx.commitTransaction();			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection)
					trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}		
	}
	
	/**
	 * Undoes the cheque's newest movement. The situation and account stored in the movement before
	 * it are restored, the date field that the undone situation had filled is cleared, and linked
	 * records are cancelled or deleted depending on the movement type. The movement is then
	 * deleted.
	 */
	public void deletarMovimento(Cheque cheque, IUsuario usuario) throws GenericException, RemoteException {
		Transaction transaction = DataModulo.newTransaction();
		try {
			// Checked before the transaction starts; finally still closes the connection.
			if (Transacao.INATIVO.equals(cheque.get_statusRecebimento())) throw new GenericException ("Não é possível remover este movimento, pois o cheque encontra-se com status de recebimento INATIVO");
			transaction.startTransaction();
			MovimentoCheque mov = new MovimentoCheque();
			mov.setIdCheque(cheque.getIdCheque());
			@SuppressWarnings("unchecked")
			ArrayList<MovimentoCheque> movis = (ArrayList<MovimentoCheque>)findByOthersFields(mov, (Base)usuario, null, "movc.data_criacao", null);
			
			// At least two movements are required, because the one before the newest supplies the
			// state to restore; a cheque with a single movement cannot be undone here.
			if (movis.size() < 2) 
				throw new GenericException ("Não foi encontrado movimentos para este cheque");
			
			//Pegar o último
			MovimentoCheque movDelete = movis.get(movis.size() -1);
			// The list is read with movc.data_criacao in the call, and its last element is treated
			// as the newest movement.
			String situacao = movDelete.getSituacao();
			mov = movis.get(movis.size() -2);
			cheque.setSituacao(mov.getSituacao());
			cheque.setIdAgenciaConta(mov.getIdAgenciaConta());
			// Example: movements ABERTO then DEPOSITADO. The DEPOSITADO one is deleted, the cheque
			// returns to ABERTO in the account stored on the ABERTO movement, and dataDeposito is
			// cleared.
			if ("DEPOSITADO".equals(situacao))
				cheque.setDataDeposito(null);
			if ("DEVOLVIDO".equals(situacao))
			{
				// Return slots are freed from the last one filled: the second if set, otherwise
				// the first.
				if (cheque.getDataDevolucao2() != null){
					cheque.setDataDevolucao2(null);
					cheque.set_codigoMotivoDevolucaoCheque2(null);
				}
				else{
					cheque.setDataDevolucao1(null);
					cheque.set_codigoMotivoDevolucaoCheque1(null);
				}
			}
			if ("ESTORNADO".equals(situacao))
				cheque.setDataEstorno(null);
			if ("RESGATADO".equals(situacao))
				cheque.setDataResgate(null);
			// The repasse date and supplier are cleared only when the REPASSADO state came from a
			// status change, not from a transfer.
			if ("REPASSADO".equals(situacao) && movDelete.getTipo().equals(MovimentoCheque.TROCA_STATUS)){
				cheque.setDataRepasse(null);
				cheque.setIdFornecedor(null);
			}
			if ("CONCILIADO".equals(situacao))
				cheque.setDataBaixa(null);
			if ("CANCELADO".equals(situacao))
				cheque.setDataCancelamento(null);
			// Stays without an id unless a TRANSFERENCIA movement loads one, and only then is it
			// deleted at the end.
			Transferencia transf = new Transferencia();
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
	    	config.setId_org(usuario.idOrganizacao());
	    	config = findByCache(config, usuario) ;
	    	TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			// Undoing a debt re-establishment cancels the transaction that the NOVA_DIVIDA
			// movement points to.
			if (MovimentoCheque.NOVA_DIVIDA.equals(movDelete.getTipo()) && movDelete.getIdTransacao()!=null) {
				Transacao t = new Transacao();
				if (movDelete.getIdTransacao()!=null) {
					t.setIdTransacao(movDelete.getIdTransacao());
					t = findByPrimaryKey(t, (Base)usuario);
					if (t!=null) {
						tm.cancelarTransacao(t, "Cancelamento por remoção de movimento de cheque (nova dívida)", true, (Usuario)usuario, transaction);
					}
				}
			}
			else if (MovimentoCheque.ESTORNO_CAIXA.equals(movDelete.getTipo())) {
				// Undoing a reversal first cancels the receipts of that transaction paid with this
				// cheque, then the transaction itself.
				Transacao t = new Transacao();
				@SuppressWarnings("unchecked")
				ArrayList<TransacaoRecebimento> trs = (ArrayList<TransacaoRecebimento>)findByOthersFields(new TransacaoRecebimento(), 
						(Usuario)usuario, " tr.id_cheque = '"+movDelete.getIdCheque()+"' and tr.id_transacao = '"+movDelete.getIdTransacao()+"' ", null, null);
				if (!trs.isEmpty()){
					for (TransacaoRecebimento tr : trs) {
						// Invoice validation during the cancellation is skipped only when the
						// configuration sets naoValidarNfseCancelamentoTransacao to 1.
						tm.cancelarRecebimento(tr, "Cancelamento por remoção de movimento de cheque (estorno caixa)", DateUtil.getTimestamp(), (Usuario)usuario, transaction, !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1));							
					}
				}
				if (movDelete.getIdTransacao()!=null) {
					t.setIdTransacao(movDelete.getIdTransacao());
					t = findByPrimaryKey(t, transaction, (Base)usuario );
					if (t!=null) {
						tm.cancelarTransacao(t, "Cancelamento por remoção de movimento de cheque (estorno caixa)", true, (Usuario)usuario, transaction);
					}
				}
			}
			else if (MovimentoCheque.TRANSFERENCIA.equals(movDelete.getTipo())) {
				// The transfer is only loaded here; it is deleted after the cheque update.
				if (movDelete.getIdTransferencia()!=null) {
					transf.setIdTransferencia(movDelete.getIdTransferencia());
					transf = findByPrimaryKey(transf, (Base)usuario);
				}
			}
			else if (MovimentoCheque.TROCA_STATUS.equals(movDelete.getTipo()) && "REPASSADO".equals(movDelete.getSituacao())) {
				// Undoing a repasse cancels the cheque's receipts whose transaction is not '+',
				// that is, the payments made with it.
				@SuppressWarnings("unchecked")
				ArrayList<TransacaoRecebimento> trs = (ArrayList<TransacaoRecebimento>)findByOthersFields(new TransacaoRecebimento(), 
						(Base)usuario, " tr.id_cheque = '"+movDelete.getIdCheque()+"' and tr.id_transacao not in (select tt.id_transacao from tb_transacao tt "+
						" where tt.id_transacao = tr.id_transacao "+
						" and tt.operacao = '+' )", null, null);
				if (!trs.isEmpty()){
					for (TransacaoRecebimento tr : trs) {
						tm.cancelarRecebimento(tr, "Cancelamento por remoção de movimento de cheque (repasse)", DateUtil.getTimestamp(), (Usuario)usuario, transaction, false);
					}
				}
			}
			// Order: save the restored cheque, delete the movement, then delete the transfer if
			// one was loaded.
			transaction.update(cheque, usuario);
			transaction.delete(movDelete, usuario);
			if (transf.getIdTransferencia()!=null)
				transaction.delete(transf, usuario);
			transaction.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				transaction.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Inserts one movement row through the caller's trx, without committing. It copies the
	 * cheque's current situation and account, so callers must change the cheque before calling if
	 * the movement is to show the new state. The transaction and transfer ids are optional links.
	 */
	public void criarMovimento(Cheque cheque, String observacao, String tipo, Integer idTransacao, Integer idTransferencia, 
			IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		MovimentoCheque mcc = new MovimentoCheque();
		mcc.setIdCheque(cheque.getIdCheque());
		mcc.setSituacao(cheque.getSituacao());
		mcc.setIdAgenciaConta(cheque.getIdAgenciaConta());
		// The id is generated inside trx, before the insert.
		mcc.setIdMovimentoCheque(getGen(mcc, trx));
		mcc.setTipo(tipo);
		// The movement time is always now, even when the operation carries its own date.
		mcc.setDataMovimento(DateUtil.getTimestamp());
		mcc.setObservacao(observacao);
		if (idTransacao!=null) mcc.setIdTransacao(idTransacao);
		if (idTransferencia!=null) mcc.setIdTransferencia(idTransferencia);
		mcc.setDadosBasicos(usuario, true);
		try {
			// Insert failures are printed and wrapped. The caller's catch then rolls back the
			// whole operation.
			trx.insert(mcc, usuario);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Marks the cheque CANCELADO with the given motive and date and records the movement. It does
	 * not re-establish any debt; reestabelecerDivida or reestabelecerDivida2 do that.
	 */
	public void cancelarCheque(Cheque cheque, String motivo, Timestamp dataCancelamento, IUsuario usuario) throws GenericException, RemoteException {
		Transaction transaction = DataModulo.newTransaction();
		try {
			transaction.startTransaction();
			cheque.setDataCancelamento(dataCancelamento);
			cheque.setMotivoCancelamento(motivo);
			cheque.setSituacao(Cheque.CANCELADO);
			transaction.update(cheque,usuario);
			criarMovimento(cheque, "Cancelamento de Cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, transaction);
			transaction.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				transaction.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				transaction.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Moves every selected cheque to the destination account in one transaction. For each one it
	 * inserts a transfer through TransferenciaManagerImpl, optionally sets a new situation with
	 * its matching date, and records a TRANSFERENCIA movement. One failing cheque rolls back all
	 * of them.
	 */
	public void transferirCheques(ArrayList<Cheque> cheques, String observacao, int idContaDestino, String situacao, Timestamp data, String tipoRecebimento, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			TransferenciaManager tm = new TransferenciaManagerImpl();
			for (Cheque cheque : cheques) {
				// Cheques not flagged as selected are skipped.
				if (cheque.getSelected()) {
					AgenciaConta contaOrigem = new AgenciaConta();
					contaOrigem.setIdAgenciaConta(cheque.getIdAgenciaConta());					
					contaOrigem = findByPrimaryKey(contaOrigem, (Base)usuario );
					AgenciaConta contaDestino = new AgenciaConta();
					contaDestino.setIdAgenciaConta(idContaDestino);
					contaDestino = findByPrimaryKey(contaDestino, (Base) usuario);
					System.out.println("ChequeManagerImpl.transferirCheques() tipo rec: " + (cheque.get_tipoRecebimento()!=null?cheque.get_tipoRecebimento():tipoRecebimento) );
					// The transfer type is the cheque's own receipt type, or the tipoRecebimento
					// argument when the cheque has none. A null observation is sent as an empty
					// string.
					Transferencia transf = tm.insertTransferenciaEntreContas(contaOrigem, contaDestino, cheque.getValorCheque(), data, observacao!=null?observacao:"", 
							cheque.get_tipoRecebimento()!=null?cheque.get_tipoRecebimento():tipoRecebimento, cheque, (Usuario)usuario, trx);
					// The repasse date is always cleared on transfer and set again below only when
					// the new situation is REPASSADO.
					cheque.setIdAgenciaConta(idContaDestino);
					cheque.setDataRepasse(null);
					// A null or empty situacao keeps the current situation, and then no date field
					// below changes.
					if (situacao!=null && !situacao.isEmpty()) cheque.setSituacao(situacao);
					// DEPOSITADO, DEVOLVIDO and REPASSADO store only the day (SQL date); the other
					// situations keep the full timestamp.
					if ("DEPOSITADO".equals(situacao)) {
						cheque.setDataDeposito(DateUtil.getSQLDate(data));
						if (cheque.getDataPrimeiroDeposito()==null) cheque.setDataPrimeiroDeposito(DateUtil.getSQLDate(data));
					}
					// Unlike devolverCheque, a cheque that already has a first return date gets
					// this date in the second slot, even if that slot was already set.
					if ("DEVOLVIDO".equals(situacao)){
						if (cheque.getDataDevolucao1() == null)
							cheque.setDataDevolucao1(DateUtil.getSQLDate(data));
						else
							cheque.setDataDevolucao2(DateUtil.getSQLDate(data));
					}
					if ("ESTORNADO".equals(situacao)) 
						cheque.setDataEstorno(data);
					if ("RESGATADO".equals(situacao))
						cheque.setDataResgate(data);
					if ("REPASSADO".equals(situacao)) 
						cheque.setDataRepasse(DateUtil.getSQLDate(data));
					if ("CONCILIADO".equals(situacao))
						cheque.setDataBaixa(data);
					if ("CANCELADO".equals(situacao))
						cheque.setDataCancelamento(data);
					// The cheque is saved before the movement, so the movement records the
					// destination account and the new situation.
					trx.update(cheque, usuario);
					criarMovimento(cheque, "Transferência de cheque. Obs: "+observacao+"", MovimentoCheque.TRANSFERENCIA, null, transf.getIdTransferencia(), usuario, trx);
				}
			}
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Marks the cheque RESGATADO on the given date, re-establishes its debt inside the same
	 * transaction, and records the movement.
	 */
	public void resgatarCheque(Cheque cheque, Date data, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// The rescue date must be set before the debt event, because the RESGATE due-date rule
			// throws when it is missing.
			cheque.setDataResgate(DateUtil.getTimestamp(data));
			cheque.setSituacao(Cheque.RESGATADO);
			trx.update(cheque, usuario);
			
			MotivoDevolucaoCheque mtv = null;
			
			if (cheque.getIdMotivoDevolucaoCheque1()!=null){
				mtv = new MotivoDevolucaoCheque();
				mtv.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque1());
				mtv = findByPrimaryKey(mtv, trx, (Usuario) usuario);
			}
			if (cheque.getIdMotivoDevolucaoCheque2()!=null){
				mtv = new MotivoDevolucaoCheque();
				mtv.setIdMotivoDevolucaoCheque(cheque.getIdMotivoDevolucaoCheque2());
				mtv = findByPrimaryKey(mtv, trx, (Usuario) usuario);
			}

			// Because the situation was set to RESGATADO above, the last check holds, and the debt
			// event runs on each rescue whatever the return motive.
			boolean reestabelecerDivida = false;
			reestabelecerDivida = (Cheque.CANCELADO.equals(cheque.getSituacao()) && (cheque.getDataCancelamento()!=null));
			if (!reestabelecerDivida) {
				reestabelecerDivida = (Cheque.DEVOLVIDO.equals(cheque.getSituacao()) && 
						mtv!=null && mtv.getReestabelecerDivida()!=null && mtv.getReestabelecerDivida()==1);
			}
			if (!reestabelecerDivida) {
				reestabelecerDivida = (Cheque.RESGATADO.equals(cheque.getSituacao()));
			}
			
			if (reestabelecerDivida) {
				reestabelecerDividaChequeEvent(cheque, trx, usuario);
			}
			// The movement is recorded after the debt transactions, still with the RESGATADO
			// situation.
			criarMovimento(cheque, "Resgate de cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			trx.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Marks all given cheques ESTORNADO in one transaction, clearing their write-off date and
	 * stamping the reversal date. No financial transaction is generated here.
	 */
	public void estornarCheque(ArrayList<Cheque> cheques, Date data, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			for (Cheque cheque : cheques) {
				// Each cheque is saved and its movement recorded before the next one, and a
				// failure on any cheque rolls back the whole batch.
				cheque.setSituacao(Cheque.ESTORNADO);
				cheque.setDataBaixa(null);
				cheque.setDataEstorno(DateUtil.getTimestamp(data));
				cheque.setDadosBasicos(usuario, false);
				trx.update(cheque, usuario);

				criarMovimento(cheque, "Estorno de cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			}
			trx.commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Simpler return than the five-argument devolverCheque: no deposit check, no motive, no
	 * transfer and no debt re-establishment. It only fills the first free return date, sets
	 * DEVOLVIDO and records the movement.
	 */
	public void devolverCheque(Cheque cheque, Timestamp data, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// With both slots already filled, no date changes, but the situation and a new
			// movement are still written.
			if (cheque.getDataDevolucao1() == null)
				cheque.setDataDevolucao1(DateUtil.getSQLDate(data));
			else if (cheque.getDataDevolucao2() == null)
				cheque.setDataDevolucao2(DateUtil.getSQLDate(data));
			cheque.setSituacao(Cheque.DEVOLVIDO);
			trx.update(cheque, usuario);
			criarMovimento(cheque, "Devolução de cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Saves the cheque exactly as the caller prepared it and records a payment movement. The
	 * caller is expected to have set the situation and repasse fields beforehand. With a null trx
	 * it manages its own transaction; otherwise it joins the caller's.
	 */
	public void pagarComCheque(Cheque cheque, IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			trx.update(cheque, usuario);
			criarMovimento(cheque, "Pagamento de despesa", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			// Only a transaction opened here is committed and closed. A supplied one is left to
			// the caller, although the catch rolls it back on failure.
			if (closeConnection)
				trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	/**
	 * Saves whatever situation the caller set on the cheque and records a generic status change.
	 * No date fields are touched here.
	 */
	public void alterarStatusCheque(Cheque cheque, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			trx.update(cheque, usuario);
			criarMovimento(cheque, "Alterado status do cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Writes the reconciliation date into dataBaixa and sets CONCILIADO. deletarMovimento clears
	 * dataBaixa when it undoes this movement.
	 */
	public void conciliarCheque(Cheque cheque, Timestamp data, IUsuario usuario) throws GenericException, RemoteException {
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			cheque.setDataBaixa(data);
			cheque.setSituacao(Cheque.CONCILIADO);
			trx.update(cheque, usuario);
			criarMovimento(cheque, "Conciliação do cheque", MovimentoCheque.TROCA_STATUS, null, null, usuario, trx);
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
}
