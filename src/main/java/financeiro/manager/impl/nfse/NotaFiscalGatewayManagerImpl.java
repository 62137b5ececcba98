/*
 * Validates requests for service invoices (NFS-e) and hands each one to a gateway driver that
 * NotaFiscalGatewayFactory builds from a gateway identifier. Most methods follow the same path:
 * check the arguments (usually including that the gateway configuration is ATIVO), create the
 * driver, delegate, and turn any driver failure into a NotaFiscalGatewayException that carries
 * only its message. The methods that write to the database run inside a Transaction;
 * cadastrarEmpresa and processsarAutorizacaoNotaFiscal accept one from the caller, and commit and
 * close it only when they created it themselves. Series handling keeps one series per company
 * flagged padrao = 1 by clearing the current defaults before the new one is written. E-mail
 * delivery and storage upload are not done here but queued as jobs through
 * FilaProcessamentoManager.
 */
package financeiro.manager.impl.nfse;

import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.basicos.Status;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;
import base.persistencia.tables.nota.fiscal.StatusSincronizacaoEmpresa;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalCertificado;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresaSerie;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Holds no fields, so every call depends only on its arguments and the database; lookups and
 * writes come from ObjectManagerImpl (findByOnlyPrimaryKey, findByOthersFields, getGen, update).
 */
public class NotaFiscalGatewayManagerImpl extends ObjectManagerImpl implements NotaFiscalGatewayManager {

	public NotaFiscalGatewayManagerImpl() throws RemoteException {		
	}

	/**
	 * Rejects a certificate with no file, validity date or password, or a configuration that is
	 * missing or not ATIVO, before any driver is built. It returns the object the driver hands
	 * back, which replaces the argument.
	 */
	@Override
	public NotaFiscalCertificado cadastrarCertificado(NotaFiscalCertificado certificado, NotaFiscalServicoGateway configGateway, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {	
		if(certificado == null) {
			throw new NotaFiscalGatewayException("Certificado nulo.");
		}
		if(certificado.getArquivo() == null) {
			throw new NotaFiscalGatewayException("Arquivo do certificado não foi informado.");
		}
		if(certificado.getDataValidade() == null) {
			throw new NotaFiscalGatewayException("Data de validade do certificado não foi informada.");
		}
		if(certificado.getSenha() == null) {
			throw new NotaFiscalGatewayException("Senha do certificado não foi informada.");
		}
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("Configuração do gateway não encontrada ou está inativa.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
		try {
			certificado = driver.cadastrarCertificado(certificado, configGateway, usuario);
		} catch (NotaFiscalGatewayException e) {	
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		return certificado;
	}

	/**
	 * Needs an ATIVO configuration and a company with a CNPJ; the driver's work is the whole
	 * effect, and nothing is returned or saved here.
	 */
	@Override
	public void cadastrarWebhookEmpresa(NotaFiscalServicoGateway configGateway, NotaFiscalEmpresa empresa, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {	
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("Configuração do gateway não encontrada ou está inativa.");
		}	
		if(empresa == null || Validate.isNullOrEmpty(empresa.getCnpj())) {
			throw new NotaFiscalGatewayException("Empresa ou cnpj não encontrado para o cadastro do webhook.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
		try {
			driver.cadastrarWebhookEmpresa(configGateway, empresa, usuario);
		} catch (NotaFiscalGatewayException e) {	
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}

	/**
	 * Inserts or updates a company's series in a transaction of its own. The gateway configuration
	 * is reloaded from the company's gateway id instead of being taken from the caller, and it
	 * must be ATIVO.
	 */
	@Override
	public NotaFiscalEmpresaSerie cadastrarSerie(NotaFiscalEmpresaSerie serie, NotaFiscalEmpresa empresa, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {	
		if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new NotaFiscalGatewayException("A empresa não informada.");
		}else if(empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new NotaFiscalGatewayException("O gateway da empresa não foi encontrado.");
		}
		if(serie == null || serie.getNumero() == null || Validate.isNullOrEmpty(serie.getSerie())) {
			throw new NotaFiscalGatewayException("A numeração/série não foi informada.");
		}
		Transaction trx = DataModulo.newTransaction();
		try{
			trx.startTransaction();
			NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
			configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
			configGateway = findByOnlyPrimaryKey(configGateway, (Usuario) usuario);
			if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
				throw new NotaFiscalGatewayException("O gateway da empresa não foi encontrado ou está inativo.");
			}
			// Links the series to the company before the save, so the series passed in always ends
			// up owned by that company.
			serie.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			NotaFiscalEmpresaSerie filtroPadrao = new NotaFiscalEmpresaSerie();
			filtroPadrao.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
			// Loads the company's current default series before anything is written; both checks
			// below use this snapshot.
			ArrayList<NotaFiscalEmpresaSerie> seriesPadrao = findByOthersFields(filtroPadrao, (Usuario) usuario, " padrao = '1' ", null, null);
			// A series that asks to be default demotes every existing default first, so the
			// company ends with a single default. When the series being edited is already the
			// default, it is demoted here and set back to 1 by the save below.
			if(Validate.eq(serie.getPadrao(), 1) && Validate.isNotEmpty(seriesPadrao)) {
				for (NotaFiscalEmpresaSerie seriePadrao : seriesPadrao) {
					seriePadrao.setPadrao(0);
					seriePadrao.setDadosBasicos(usuario, false);
					trx.update(seriePadrao, usuario);
				}
			}
			// A company with no default gets this series as its default whatever flag was
			// requested; for example, a first series sent with padrao = 0 is saved with padrao =
			// 1.
			if(Validate.isEmpty(seriesPadrao)) {
				serie.setPadrao(1);
			}
			// An existing id means update; without one, a new id is taken from getGen on the same
			// transaction and the row is inserted.
			if(serie.getIdNotaFiscalEmpresaSerie() != null) {
				serie.setDadosBasicos(usuario, false);
				trx.update(serie, (Usuario) usuario);
			}else {
				serie.setDadosBasicos(usuario, true);
				serie.setIdNotaFiscalEmpresaSerie(getGen(serie, trx));
				trx.insert(serie, (Usuario) usuario);
			}
			// Only for MANAGER_SAAS with envio sequencial = 1: the RPS numbering is reset from the
			// series number and the unformatted CNPJ, on the same transaction, so it commits or
			// rolls back with the series.
			if(GatewayNotaFiscal.MANAGER_SAAS.equals(configGateway.getGateway()) && Validate.eq(configGateway.getEnvioSequencial(), 1)) {
				//atualizar o rps
				ObjectManagerServerCache.getInstance().getInstance(NotaFiscalManager.class).atualizarNumeracaoRps(
						empresa.getIdNotaFiscalEmpresa(), 
						configGateway.getGateway(), 
						serie.getNumero(), 
						null, 
						StringUtil.retiraFormatacao(empresa.getCnpj()), 
						trx, 
						(Usuario) usuario);				
			}			
			// For PLUGNOTAS the driver registers the series on the same transaction, and its
			// returned series becomes the one this method returns.
			if(GatewayNotaFiscal.PLUGNOTAS.equals(configGateway.getGateway())) {
				//chamar o driver para atualizar a numeração do plugNotas
				INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
				serie  = driver.cadastrarSerie(configGateway, serie, empresa, trx, usuario);
			}
			trx.commitTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
		}
		return serie;
	}

	/**
	 * The driver is chosen from the company's own gateway, so no configuration object is needed.
	 * When trx is null a transaction is created here and is also committed and closed here; a
	 * transaction from the caller is left for the caller to commit.
	 */
	@Override
	public NotaFiscalEmpresa cadastrarEmpresa(NotaFiscalEmpresa empresa, Transaction trx, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {	
		if(empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new NotaFiscalGatewayException("A empresa não informada.");
		}else if(empresa.get_gateway() == null) {
			throw new NotaFiscalGatewayException("Gateway não encontrado na empresa informada.");
		}
		boolean closeConnection = false;
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trx.startTransaction();
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(empresa.get_gateway());
			empresa = driver.cadastrarEmpresa(empresa, trx, usuario);
			// A null result from the driver is treated as a failure, so the update below never
			// runs on a null company.
			if(empresa == null) {
				throw new NotaFiscalGatewayException("Erro ao sincronizar empresa. Retorno nulo.");
			}
			// The company is marked synchronized only when the driver set an integration code and
			// at least one of the two flags is not yet set. A company already at sincronizada = 1
			// with status SINCRONIZADA causes no extra update.
			if(empresa.getCodigoIntegracao() != null && (! Validate.eq(empresa.getSincronizada(), 1) || ! StatusSincronizacaoEmpresa.SINCRONIZADA.equals(empresa.getStatusSincronizacao()))) {
				empresa.setSincronizada(1);
				empresa.setStatusSincronizacao(StatusSincronizacaoEmpresa.SINCRONIZADA);	
				empresa.setDadosBasicos(usuario, false);
				trx.update(empresa, usuario);				
			}
			if(closeConnection) {
				trx.commitTransaction();
			}
		}catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
				try {
					if(closeConnection) {
						trx.closeConnection();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
		}
		return empresa;
	}

	/**
	 * Finds the gateway configuration for a transaction through the single ATIVO company that is
	 * linked to the transaction's org and accepts invoices for its situation.
	 */
	@Override
	public NotaFiscalServicoGateway findGatewayByTransacao(Transacao transacao, Usuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {	
		if(transacao == null || transacao.getIdTransacao() == null) {
			throw new NotaFiscalGatewayException("Transação não informada para pesquisa do gateway da nota fiscal.");
		}
		NotaFiscalServicoGateway configGateway = null;
		// The LIKE pattern depends on the situation: ABERTO needs "ABERTAS" in the company
		// setting, and PAGO or PARCIAL need "RECEBIDAS". Any other situation gives LIKE '', which
		// matches only an empty setting. The subquery requires a tb_nota_fiscal_empresa_org row
		// for the transaction's id_org.
		List<NotaFiscalEmpresa> empresa = findByOthersFields(new NotaFiscalEmpresa(), usuario, 
				" ne.situacao_transacao_para_nota_fiscal like '"+ (Transacao.ABERTO.equals(transacao.getSituacao())? 
						"%ABERTAS%": 
						Transacao.PAGO.equals(transacao.getSituacao()) || Transacao.PARCIAL.equals(transacao.getSituacao()) ?
								"%RECEBIDAS%":
								"") + "' "
				+ " and ne.id_nota_fiscal_empresa in ("
				+ "  \tselect "
				+ "\t\t\tneo1.id_nota_fiscal_empresa "
				+ "\t\tfrom "
				+ "\t\t\ttb_nota_fiscal_empresa_org neo1 "
				+ " \twhere "
				+ " \t\tneo1.id_nota_fiscal_empresa = ne.id_nota_fiscal_empresa "
				+ "\t\t\tand neo1.id_org = " + transacao.getId_org() + " ) "
				+ " AND ne.status = 'ATIVO' ", null, null);
		
		// Exactly one company must match; zero matches and two or more matches both throw, each
		// with its own message.
		if(empresa != null && ! empresa.isEmpty()) {
			if(empresa.size() > 1) {
				throw new NotaFiscalGatewayException("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \n"
						+ "pois não existe uma única Empresa ATIVA para a organização da parcela.");
			}
			configGateway = new NotaFiscalServicoGateway();
			configGateway.setIdNotaFiscalServicoGateway(empresa.get(0).getIdNotaFiscalServicoGateway());
			// The configuration is loaded by the matching company's gateway id and returned
			// whatever its status; only its absence is an error.
			configGateway = findByOnlyPrimaryKey(configGateway, usuario);
			if(configGateway == null) {
				throw new NotaFiscalGatewayException("A configuração do gateway da empresa associada a a parcela não foi encontrada.");
			}
		}else {
			throw new NotaFiscalGatewayException("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \n"
					+ "pois não foi encontrada nenhuma empresa ATIVA para a organização da parcela.");
		}
		return configGateway;
	}

	/**
	 * Copies the number, lot, issue date, status and return text of an authorized invoice onto the
	 * transactions linked to it through tb_nota_fiscal_transacao. It then may queue the e-mail,
	 * and returns the same invoice object.
	 */
	@Override
	public NotaFiscal processsarAutorizacaoNotaFiscal(NotaFiscal nota,
			NotaFiscalEmpresa empresa,	Transaction trx, Usuario usuario) throws GenericException, RemoteException, SQLException {
		
		boolean closeConnection = false;
		
		if(trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
			
			// Each text value goes through escaparAspas before it is placed in a quoted literal;
			// the invoice id is appended without quotes. coalesce treats a null consolidado as 0,
			// so only consolidated transactions (consolidado other than 0) are left untouched.
			String query = "update "
					+ "\ttb_nota_fiscal_transacao nt "
					+ "\t\tjoin tb_transacao t on t.id_transacao= nt.id_transacao "
					+ "set "
					+ "\tt.nfse_numero='" + escaparAspas(nota.getNumero()) + "', "
					+ "\tt.nota_fiscal='" + escaparAspas(nota.getNumero()) + "',"
					+ "\tt.nfse_lote='" + escaparAspas(nota.getLote()) + "', "
					+ "\tt.nfse_emissao='" + escaparAspas(nota.getDataEmissao()) + "', "
					+ "\tt.nfse_status='" + escaparAspas(nota.getNfseStatus()) + "',"
					+ "\tt.nfse_retorno='" + escaparAspas(nota.getRetorno()) + "'"
					+ " where "
					+ "\tcoalesce(t.consolidado, 0) = 0 "
					+ "\tand nt.id_nota_fiscal =" + nota.getIdNotaFiscal();
			
			trx.execute(query);
			
			// The e-mail job is queued only when the company sends invoices by e-mail, the
			// recipient's address passes isValidEmail and emailEnviado is 0. It is queued on the
			// same transaction, so it is committed together with the update.
			if(Validate.eq(empresa.getEnviarNotaFiscalPorEmail(), 1) && 
					Validate.isValidEmail(nota.get_emailTomador()) && 
					Validate.eq(nota.getEmailEnviado(), 0)) {
				//enviar a nota fiscal por email
				ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class)
					.agendarProcessamento(nota, FinanceiroJobRoutines.NFSE_ENVIO_EMAIL, FilaProcessamentoPriority.NORMAL, trx, usuario);				
			}			
			
			if(closeConnection) {
				trx.commitTransaction();
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			try {
				if(closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException ee) {
				ee.printStackTrace();
				throw new GenericException(ee);
			}
			throw new GenericException(e.getMessage());
		}finally {
			try {
				if(closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		return nota;
	}

	/**
	 * Converte o valor em texto e duplica as aspas simples para uso dentro de um literal SQL.
	 */
	private static String escaparAspas(Object valor) {
		// Backslashes are doubled as well as single quotes; for example a\b'c becomes a\\b''c. A
		// null value becomes the text "null" through String.valueOf.
		return String.valueOf(valor).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Sends the whole list to the driver in one batch call; any exception, including a runtime one
	 * from the factory, comes back as NotaFiscalGatewayException.
	 */
	@Override
	public void emitirNotas(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway configGateway, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {		
		if(Validate.isEmpty(notas)) {
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal foi informada para a emissão.");
		}
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("Configuração do gateway não encontrada ou está inativa.");
		}
		try {
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
			driver.enviarNotasLote(notas, configGateway, usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}
	
	/**
	 * Asks the driver to cancel each invoice in list order. If the driver throws for one invoice,
	 * the loop stops and the invoices before it stay processed.
	 */
	@Override
	public void cancelarNotas(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway configGateway, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {		
		if(Validate.isEmpty(notas)) {
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal foi informada para a emissão.");
		}
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("Configuração do gateway não encontrada ou está inativa.");
		}
		try {
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
			for(NotaFiscal nota : notas) {
				driver.cancelarNotaGateway(nota, configGateway, usuario);
				
				// An invoice that has a handle after the driver call is marked as awaiting the
				// cancellation return and saved outside any transaction. A failure of that save is
				// only printed, so the loop goes on.
				if(! Validate.isNullOrEmpty(nota.getHandle())) {
					try {
						nota.setDadosBasicos(usuario, false);
						nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_RETORNO_CANCELAMENTO);
						nota.setRetorno("Nota em processamento");
						update(nota, (Usuario) usuario);
					} catch (GenericException | RemoteException e) {	
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}

	/**
	 * Single-invoice version of emitirNotas with the same checks and the same wrapping of errors.
	 */
	@Override
	public void emitirNota(NotaFiscal nota, NotaFiscalServicoGateway configGateway, IUsuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {
		
		if(nota == null) {
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal foi informada para a emissão.");
		}
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("Configuração do gateway não encontrada ou está inativa.");
		}
		
		try {
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
			driver.enviarNota(nota, configGateway, usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
		
	}
	
	/**
	 * Handles a webhook return: it needs the company with its gateway, the invoice and the parsed
	 * return object, and the driver picks its gateway from the company, not from a configuration.
	 */
	@Override
	public void processarRetorno(Object retorno,	NotaFiscal nota, NotaFiscalEmpresa empresa, String json, Usuario usuario) throws RemoteException, NumberFormatException, GenericException, SQLException, ParseException, NotaFiscalGatewayException {
		if(empresa == null) {
			throw new NotaFiscalGatewayException("Nenhuma empresa da nota fiscal informada foi encontrada para o processo do retorno do webhook.");
		}else if(empresa.get_gateway() == null) {
			throw new NotaFiscalGatewayException("O gateway da empresa da nota fiscal informada para o processo do retorno do webhook.");
		}
		if(nota == null) {
			throw new NotaFiscalGatewayException("Nenhuma nota fiscal foi informada para o processo do retorno do webhook.");
		}
		if(retorno == null) {
			throw new NotaFiscalGatewayException("O objeto de retorno do webohok da nota fiscal não foi encontrado.");
		}
		try {
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(empresa.get_gateway());
			driver.processarRetornoWebhook(retorno, nota, empresa, json, null, usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}
	}

	/**
	 * Requires an invoice with an id and a configuration object; the driver's file is returned to
	 * the caller as it is.
	 */
	@Override
	public RMIFile downloadPDFNotaFiscal(NotaFiscal notaFiscal, NotaFiscalServicoGateway configGateway, Usuario usuario) 
			throws GenericException, RemoteException, NotaFiscalGatewayException {
		if(notaFiscal == null || notaFiscal.getIdNotaFiscal() == null) {
			throw new NotaFiscalGatewayException("Nota fiscal não informada/nula para o download do PDF.");
		}
		if(configGateway == null) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		try {
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());			
			return driver.downloadPDF(notaFiscal, configGateway, usuario);
		}catch (Exception e) {
			e.printStackTrace();
			throw new NotaFiscalGatewayException(e.getMessage());
		}		
	}

	/**
	 * Unlike the wrapped methods, driver exceptions here propagate as the driver throws them.
	 */
	@Override
	public void agendarTransmissaoNotas(ArrayList<NotaFiscal> notas, NotaFiscalServicoGateway config,  	IUsuario usuario) 
			throws RemoteException, GenericException, NotaFiscalGatewayException {
		if(config == null || ! Status.ATIVO.equals(config.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		if(Validate.isEmpty(notas)) {
			throw new NotaFiscalGatewayException("Informe as notas para liberar a transmissão.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(config.getGateway());
		driver.agendarTransmissaoNotas(notas, config, usuario);
		return;
	}

	/**
	 * The configuration must be ATIVO, but the driver comes from the invoice's own gateway, and
	 * only the invoice, reason, permission flag and user are passed to it.
	 */
	@Override
	public void cancelamentoManual(NotaFiscal nota, String motivo, boolean permissaoTodosStatus, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		if(config == null || ! Status.ATIVO.equals(config.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(nota.get_gateway());
		driver.cancelamentoManual(nota, motivo, permissaoTodosStatus, usuario);
		return;
	}

	/**
	 * Same split as cancelamentoManual: the status check uses config, while the driver comes from
	 * the invoice's gateway and still receives config.
	 */
	@Override
	public void agendarResolverNota(NotaFiscal nf, boolean isResolverNotasCanceladas, NotaFiscalServicoGateway config, IUsuario usuario) 
			throws RemoteException, GenericException, NotaFiscalGatewayException {
		if(config == null || ! Status.ATIVO.equals(config.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(nf.get_gateway());
		driver.agendarResolverNota(nf, isResolverNotasCanceladas, config, usuario);
		return;
	}

	/**
	 * Checks the configuration and that the invoice is present, then lets the driver built from
	 * the invoice's gateway resolve it.
	 */
	@Override
	public void resolverNota(NotaFiscal nf, NotaFiscalServicoGateway config,  IUsuario usuario) 
			throws RemoteException,	GenericException, NotaFiscalGatewayException {
		
		if(config == null || ! Status.ATIVO.equals(config.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		if(nf == null) {
			throw new NotaFiscalGatewayException("NFS-e não informada.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(nf.get_gateway());
		driver.resolverNotaGateway(nf, config, usuario);
		return;
	}

	/**
	 * Hands the list and the reason to the driver built from the configuration's gateway once the
	 * configuration is ATIVO.
	 */
	@Override
	public void agendarCancelamentoNotas(ArrayList<NotaFiscal> notas, String motivo, NotaFiscalServicoGateway config,  IUsuario usuario) 
			throws RemoteException,	GenericException, NotaFiscalGatewayException {
		
		if(config == null || ! Status.ATIVO.equals(config.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(config.getGateway());
		driver.agendarCancelamentoNotasGateway(notas, motivo, config, usuario);
		return;
	}

	/**
	 * Checks the configuration, then asks the driver to force processing of a single invoice.
	 */
	@Override
	public void processar(NotaFiscal nota, NotaFiscalServicoGateway configGateway, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		if(configGateway == null || ! Status.ATIVO.equals(configGateway.getStatus())) {
			throw new NotaFiscalGatewayException("A configuração do gateway da nota fiscal não foi encontrada ou está inativa.");
		}
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());		
		driver.forcarProcessamento(nota, configGateway, usuario);
		return;
	}

	/**
	 * Passes the company ids straight to the driver; LinkedHashSet keeps them in insertion order
	 * and without duplicates.
	 */
	@Override
	public void validarCertificado(LinkedHashSet<Integer> idEmpresas, NotaFiscalServicoGateway config, IUsuario usuario) 
			throws RemoteException, GenericException, NotaFiscalGatewayException {
		
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(config.getGateway());
		driver.validarCertificadoGateway(idEmpresas, config, usuario);
		return;
	}

	/**
	 * Returns whatever object the driver produces; hashProximaPagina is handed through for paging
	 * between calls.
	 */
	@Override
	public Object consultaNotasPorPeriodoGateway(String cnpj, Date dataInicial, Date dataFinal, String hashProximaPagina, NotaFiscalServicoGateway configGateway, IUsuario usuario)
			throws RemoteException, GenericException, NotaFiscalGatewayException {
		INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
		return driver.consultaNotasPorPeriodo(cnpj, dataInicial, dataFinal, hashProximaPagina, configGateway, usuario);
	}

	/**
	 * Opens a transaction here and gives it to the driver, so the driver's database writes are
	 * committed only if the upload finishes without an exception.
	 */
	@Override
	public void enviarArquivoStorage(NotaFiscal nota, NotaFiscalServicoGateway configGateway, Usuario usuario) 
			throws GenericException, RemoteException, NotaFiscalGatewayException {
		Transaction trx = DataModulo.newTransaction();
		try{
			trx.startTransaction();
			INotaFiscalGateway driver = NotaFiscalGatewayFactory.getInstance().create(configGateway.getGateway());
			driver.enviarArquivoStorageGateway(nota, configGateway, usuario, trx);
			trx.commitTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	/**
	 * Only queues the storage job on the caller's transaction; nothing is committed here, so the
	 * job exists once that transaction commits.
	 */
	@Override
	public void agendarArmazenamentoArquivosStorage(final NotaFiscal nota, final Transaction transaction, final Usuario usuario)
			throws GenericException, RemoteException, NotaFiscalGatewayException {
		ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class)
			.agendarProcessamento(nota, FinanceiroJobRoutines.NFSE_ENVIO_STORAGE, FilaProcessamentoPriority.NORMAL, transaction, usuario);
	}

	/**
	 * Makes the given series the company's only default in one transaction. For example, with A as
	 * default and B chosen, A is set to 0 and B to 1, and both changes commit together.
	 */
	@Override
	public void definirSeriePadrao(NotaFiscalEmpresaSerie serie, Usuario usuario) throws RemoteException, GenericException, NotaFiscalGatewayException {
		Transaction trx = DataModulo.newTransaction();
		try{
			trx.startTransaction();
			// The company id is placed inside a quoted literal in the filter. If the chosen series
			// is already the default, it is in this list and set to 0, then set back to 1 below.
			ArrayList<NotaFiscalEmpresaSerie> series = findByOthersFields(new NotaFiscalEmpresaSerie(), trx, usuario, " nfes.padrao = '1' and nfes.id_nota_fiscal_empresa = '" + serie.getIdNotaFiscalEmpresa() + "' ", null, null);
			if(Validate.isNotEmpty(series)) {
				for(NotaFiscalEmpresaSerie nfes : series) {
					nfes.setPadrao(0);
					nfes.setDadosBasicos(usuario, false);					
					trx.update(nfes, usuario);
				}
			}
			serie.setPadrao(1);
			serie.setDadosBasicos(usuario, false);					
			// The series is always updated, never inserted, so it must already have an id.
			trx.update(serie, usuario);
			trx.commitTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new NotaFiscalGatewayException(e.getMessage());
		}finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}

}
