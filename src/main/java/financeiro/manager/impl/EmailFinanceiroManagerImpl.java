/*
 * Sends finance e-mails with a PDF attachment: bank slips (boletos) or a collection letter, for an
 * organisation and a recipient profile. The public methods each choose one of two private
 * builders, which validate the input, build a default title and message when no e-mail is given,
 * and sort the slips into those issued through a gateway and the rest. Gateway slips are turned
 * into a single PDF written to the temp directory; the others are rendered from the named report
 * through sendPdfByteArrayByEmail. The e-mail is then sent through enviarEmail.
 * agrupaEmailDeBoletosPorPagador builds, without sending, one e-mail per payer, ready for the
 * overload that takes an EmailObject.
 */
package financeiro.manager.impl;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.mail.Mailable;
import base.manager.impl.mail.EmailManagerImpl;
import base.manager.mail.IFacadeContaEmail;
import base.manager.perfil.LogPerfilManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.mail.BaseEmailWrapper;
import base.util.mail.IContaEmail;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.IBoletoEmail;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.WeakHashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class EmailFinanceiroManagerImpl extends EmailManagerImpl implements
		EmailFinanceiroManager {

	public EmailFinanceiroManagerImpl() throws RemoteException {
		super();
	}

	@Override
	protected String processaTagsMensagemEmail(EmailObject config)
			throws GenericException, RemoteException {
		// Only logs the call; tag processing is left entirely to the parent class.
		System.out.println("EmailFinanceiroManagerImpl.processaTagsMensagemEmail()");

		return super.processaTagsMensagemEmail(config);
	}

	@Override
	public EmailObject enviaEmailCartaCobranca(String report,
			Map<String, Object> parametros, Perfil perfil, Org org, Usuario usuario)
			throws GenericException, RemoteException {
		// A collection letter takes the non-boleto path, so no slips are loaded and the attachment
		// always comes from the report.
		return enviaEmailComRelatorioEmAnexo(report, parametros, perfil, org, usuario, false, null);
	}

	@Override
	public EmailObject enviaEmailBoleto(String report,
			Map<String, Object> parametros, Perfil perfil, Org org, Usuario usuario)
			throws GenericException, RemoteException {
		return enviaEmailComRelatorioEmAnexo(report, parametros, perfil, org, usuario, true, null);
	}
	@Override
	public EmailObject enviaEmailBoleto(String report,
			Map<String, Object> parametros, Perfil perfil, Org org, Usuario usuario, 
			ArrayList<Boleto> boletos)
			throws GenericException, RemoteException {
		// Uses the builder that takes the slips directly instead of reading them from P_BOLETOS.
		return enviaEmailComRelatorioEmAnexo(report, parametros, perfil, org, usuario, true, null, boletos);
	}
	
	@Override
	public EmailObject enviaEmailBoleto(EmailObject email, Org org,
			Usuario usuario) throws GenericException, RemoteException {
		// Report name, parameters and recipient are all read back from the given e-mail, which is
		// also sent as it is instead of getting a default title and message.
		return enviaEmailComRelatorioEmAnexo(email.getReportBoletos(), 
				email.getParametros(), email.getMailable(), 
				org, usuario, true, email);
	}

	/**
	 * Requires a report name, at least one parameter and a recipient with an e-mail profile id.
	 * For boletos, P_BOLETOS must be present, since its text is parsed into the id list used to
	 * load the slips.
	 */
	private EmailObject enviaEmailComRelatorioEmAnexo(String report,
			Map<String, Object> parametros, Mailable perfil, Org org, Usuario usuario,
			boolean isBoleto, EmailObject mail) 
			throws GenericException, RemoteException {
		if (Validate.isNullOrEmpty(report))
			throw new GenericException(
					"O report de execução não pode estar vazio.");
		if (parametros == null || parametros.isEmpty())
			throw new GenericException("Nenhum parâmetro informado para "
					+ "processar o relatório a ser anexado.");
		if (perfil == null || perfil.getEmailIdPerfil() == null)
			throw new GenericException("Nenhum destinatário informado.");
		IFacadeContaEmail fce = ObjectManagerServerCache
				.getInstance().newInstance(IFacadeContaEmail.class);
		if (mail == null) {
			IContaEmail conta = fce.getEmailContaFinanceiro(org.getIdOrg());
			mail = BaseEmailWrapper.getEmailObject(null, perfil, conta);
			String msg = "Prezad<GENERO> <strong><NOME></strong>, ";
			if (isBoleto) {
				mail.setTitulo("Boleto Bancário - " + org.getNomeFantasia());
				mail.setMensagem(msg + "segue o seu Boleto Bancário em anexo a este email.");
			} else {
				mail.setTitulo("Carta de Cobrança - " + org.getNomeFantasia());
				mail.setMensagem(msg + "segue uma Carta de Cobrança em anexo a este email.");				
			}
		}
		ArrayList<Boleto> withGateway = new ArrayList<Boleto>(0);
		ArrayList<Boleto> withoutGateway = new ArrayList<Boleto>(0);
		ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
		
		if(isBoleto){
			// The id list is rebuilt from parsed numbers before being placed into the SQL in
			// clause, so only digits, commas and parentheses reach the query.
			String idsBoletos = listaIdsBoletos(parametros.get("P_BOLETOS").toString());
			boletos = super.findByOthersFields(
					new Boleto(), usuario, " b.id_boleto in " + idsBoletos + " ",
					null, null);
			for(Boleto boleto : boletos){
				// A slip counts as a gateway slip when it has a gateway id and its
				// receiving-method flag is not 1; any other slip goes to the report path.
				if(boleto.get_idBoletoGateway() != null && !Validate.eq(boleto.get_utilizarConfigMetodoRecebimento(), 1)){
					withGateway.add(boleto);
				}else{
					withoutGateway.add(boleto);
				}
			}
		}
		EmailAnexo anexo = new EmailAnexo();
		if (Validate.isNotEmpty(withGateway)) {
			BoletoGatewayManager bm = ObjectManagerServerCache
					.getInstance().getInstance(BoletoGatewayManager.class);
			byte[] file = bm.createSinglePdf(boletos,
					BoletoGeral.class, usuario);
			String filename = System.getProperty("java.io.tmpdir")
					+ File.separator;
			if (isBoleto) {
				// The millisecond timestamp keeps file names apart between sends; the prefix only
				// tells slip files from other attachments.
				filename += "boletoJacadEmail_"
					+ Calendar.getInstance().getTimeInMillis() + ".pdf";
			} else {
				filename += "anexoJacadEmail_"
					+ Calendar.getInstance().getTimeInMillis() + ".pdf";				
			}
			try {
				FileOutputStream fos = new FileOutputStream(filename);
				fos.write(file);
				fos.flush();
				fos.close();

				File arquivo = new File(filename);
				// The file is checked after writing; a missing file or a directory at that path
				// aborts the send with a GenericException.
				if (arquivo == null || !arquivo.exists() || arquivo.isDirectory()) {
					throw new GenericException(
							"Não foi possível gravar o PDF do arquivo a ser anexado no e-mail.");
				}
				anexo.setFile(arquivo);
				anexo.setUsuario(usuario);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		} else {
			// With no gateway slips, the attachment is rendered from the report using the caller's
			// parameters as given.
			anexo = sendPdfByteArrayByEmail(report, parametros, isBoleto, usuario);
		}
		
		if(anexo!=null){
			mail.getAnexos().add(anexo);
		}
		
		ArrayList<EmailObject> enviados = enviarEmail(mail, usuario);
		if (!enviados.isEmpty()) {
			EmailObject enviado = enviados.get(0);
			// Only a successful boleto send stamps each slip with the send date, saves it and
			// writes a NOTIFICACAO_EMAIL log entry on the payer's profile; failed sends and
			// letters leave the slips unchanged.
			if (isBoleto && "ENVIO_REALIZADO".equals(enviado.getStatus())) {
				LogPerfilManager pm = ObjectManagerServerCache
						.getInstance().getInstance(LogPerfilManager.class);
				for(Boleto boleto : boletos) {
					boleto.setDataEnvioEmail(DateUtil.getSQLDate(enviado.getDataEnvio()));
					update(boleto, usuario);
					pm.createLogPerfil(boleto.getIdPagador(), "Boleto NN(" + boleto.getNossoNumero() +
							") enviado para o email do perfil.", "NOTIFICACAO_EMAIL", "FINANCEIRO", "local", usuario);
				}
			}
			return enviado;
		} else {
			// When nothing comes back from enviarEmail, the unsent e-mail is returned marked ERRO
			// instead of throwing.
			mail.setStatus("ERRO");
			mail.setResposta("Não foi possível enviar o documento PDF por e-mail.");
			return mail;
		}
	}

	/**
	 * Parses a comma-separated id list, with or without outer parentheses, into a normalised SQL
	 * list; e.g. " (12, 7,3) " gives "(12, 7, 3)". Any part that is not a long, including an empty
	 * "()" list, throws GenericException.
	 */
	private static String listaIdsBoletos(String valor) throws GenericException {
		String texto = valor.trim();
		if (texto.startsWith("(") && texto.endsWith(")"))
			texto = texto.substring(1, texto.length() - 1);
		StringBuilder ids = new StringBuilder("(");
		for (String parte : texto.split(",")) {
			try {
				// A separator is added only once an id follows the opening parenthesis, so there
				// is never a leading comma.
				if (ids.length() > 1)
					ids.append(", ");
				ids.append(Long.parseLong(parte.trim()));
			} catch (NumberFormatException e) {
				throw new GenericException("Lista de boletos informada é inválida.");
			}
		}
		return ids.append(")").toString();
	}

	/**
	 * Same flow as the builder above, but for slips passed in by the caller: the recipient is a
	 * profile with an id, and the caller's parameters only pass the non-empty check.
	 */
	private EmailObject enviaEmailComRelatorioEmAnexo(String report,
			Map<String, Object> parametros, Perfil perfil, Org org, Usuario usuario,
			boolean isBoleto, EmailObject mail, ArrayList<Boleto> boletos) 
			throws GenericException, RemoteException {
		if (Validate.isNullOrEmpty(report))
			throw new GenericException(
					"O report de execução não pode estar vazio.");
		if (parametros == null || parametros.isEmpty())
			throw new GenericException("Nenhum parâmetro informado para "
					+ "processar o relatório a ser anexado.");
		if (perfil == null || perfil.getIdPerfil() == null)
			throw new GenericException("Nenhum destinatário informado.");
		// Without a valid e-mail on the given profile, the full profile is loaded again by its
		// primary key.
		if (!Validate.isValidEmail(perfil.getEmail()))
			perfil = super.findByOnlyPrimaryKey(perfil, usuario);
		
		IFacadeContaEmail fce = ObjectManagerServerCache
				.getInstance().newInstance(IFacadeContaEmail.class);
		if (mail == null) {
			mail = BaseEmailWrapper.getEmailObject(null, perfil, 
							fce.getEmailContaFinanceiro(org.getIdOrg()));
			String msg = "Prezad<GENERO> <strong><NOME></strong>, ";
			if (isBoleto) {
				mail.setTitulo("Boleto Bancário - " + org.getNomeFantasia());
				mail.setMensagem(msg + "segue o seu Boleto Bancário em anexo a este email.");
			} else {
				mail.setTitulo("Carta de Cobrança - " + org.getNomeFantasia());
				mail.setMensagem(msg + "segue uma Carta de Cobrança em anexo a este email.");				
			}
		}
		ArrayList<Boleto> withGateway = new ArrayList<Boleto>(0);
		ArrayList<Boleto> withoutGateway = new ArrayList<Boleto>(0);
		for(Boleto boleto : boletos){
			if(boleto.get_idBoletoGateway() != null && !Validate.eq(boleto.get_utilizarConfigMetodoRecebimento(), 1)){
				withGateway.add(boleto);
			}else{
				withoutGateway.add(boleto);
			}
		}
		EmailAnexo anexo = new EmailAnexo();
		if (Validate.isNotEmpty(withGateway)) {
			BoletoGatewayManager bm = ObjectManagerServerCache
					.getInstance().getInstance(BoletoGatewayManager.class);
			// Unlike the other builder, only the gateway slips go into this PDF.
			byte[] file = bm.createSinglePdf(withGateway,
					BoletoGeral.class, usuario);
			String filename = System.getProperty("java.io.tmpdir")
					+ File.separator;
			if (isBoleto) {
				filename += "boletoJacadEmail_"
					+ Calendar.getInstance().getTimeInMillis() + ".pdf";
			} else {
				filename += "anexoJacadEmail_"
					+ Calendar.getInstance().getTimeInMillis() + ".pdf";				
			}
			try {
				FileOutputStream fos = new FileOutputStream(filename);
				fos.write(file);
				fos.flush();
				fos.close();

				File arquivo = new File(filename);
				if (arquivo == null || !arquivo.exists() || arquivo.isDirectory()) {
					throw new GenericException(
							"Não foi possível gravar o PDF do arquivo a ser anexado no e-mail.");
				}
				anexo.setFile(arquivo);
				anexo.setUsuario(usuario);
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		// When both groups exist, the gateway PDF is attached first and the variable is then
		// reused for the report PDF. That report gets fresh parameters listing only the
		// non-gateway slip ids, together with the user and the organisation.
		if (Validate.isNotEmpty(withoutGateway)) {
			if (Validate.isNotEmpty(withGateway))
				mail.getAnexos().add(anexo);
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("P_BOLETOS", "(" + StringUtil.commafyIds(withoutGateway, "idBoleto") + ")");
			parameters.put("P_ID_USUARIO", usuario.getIdUsuario().toString());
			parameters.put("P_ID_ORG", org.getId_org().toString());
			anexo = sendPdfByteArrayByEmail(report, parameters, isBoleto, usuario);
		}
		
		// Adds the last built attachment: the report PDF when any non-gateway slips exist,
		// otherwise the gateway PDF.
		mail.getAnexos().add(anexo);
		
		ArrayList<EmailObject> enviados = enviarEmail(mail, usuario);
		// This builder does not stamp the slips' send date or write profile logs.
		if (enviados != null && !enviados.isEmpty()) {
			return enviados.get(0);
		} else {
			mail.setStatus("ERRO");
			mail.setResposta("Não foi possível enviar o documento PDF por e-mail.");
			return mail;
		}
	}

	/**
	 * Consumes the caller's list: each entry without a slip, and each entry that starts or joins a
	 * payer group, is removed from it. Slips are grouped by payer in the order they first appear;
	 * e.g. A (payer 1), B (payer 2), C (payer 1) give one e-mail with P_BOLETOS "(A, C)" and one
	 * with "(B)".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<EmailObject> agrupaEmailDeBoletosPorPagador(
			final ArrayList<IBoletoEmail> transacoes, String classeBoleto, Org org,
			Usuario usuario) throws GenericException, RemoteException {
		IFacadeContaEmail fce = ObjectManagerServerCache
				.getInstance().newInstance(IFacadeContaEmail.class);
		ArrayList<EmailObject> emails = new ArrayList<EmailObject>(0);
		// Slip ids that already started a group are recorded so that a later entry with the same
		// slip id does not start a second e-mail.
		Map<Integer, Integer> idsBoletosComEmail = new WeakHashMap<Integer, Integer>();
		try {
			for (int i = 0; i < transacoes.size(); i++) {
				IBoletoEmail tr = transacoes.get(i);
				if (tr.idBoleto() == null) {
					// After each removal the index steps back, so the element that slid into this
					// position is checked next; the inner loop does the same with j.
					transacoes.remove(i);
					i--;
				} else if (idsBoletosComEmail.get(tr.idBoleto()) == null) {
					idsBoletosComEmail.put(tr.idBoleto(), 1);
					Map<String, Object> parametros = new WeakHashMap<String, Object>(0);
					String idsBoletosDoPagador = "" + tr.idBoleto();
					transacoes.remove(i);
					i--;
					for (int j = 0; j < transacoes.size(); j++) {
						IBoletoEmail t = transacoes.get(j);
						// Remove transacoes sem boletos
						if (t.idBoleto() == null) {
							transacoes.remove(j);
							j--;
						} else if (t.idPagador().equals(tr.idPagador())) {
							idsBoletosDoPagador += (", " + t.idBoleto());
							transacoes.remove(j);
							j--;
						}
					}
					parametros.put("P_BOLETOS", "(" + idsBoletosDoPagador + ")");
					parametros.put("P_ID_USUARIO", usuario.getIdUsuario());
					parametros.put("P_ID_ORG", org.getId_org().toString());

					// The entry that starts a group becomes the recipient, so it must also
					// implement Mailable.
					Mailable mailable = (Mailable) tr;
					EmailObject email = BaseEmailWrapper.getEmailObject(null,
							mailable, fce.getEmailContaFinanceiro(org.getIdOrg()));

					email.setParametros(parametros);
					// The report name and parameters stored here are what
					// enviaEmailBoleto(EmailObject, Org, Usuario) reads back when sending.
					email.setReportBoletos(classeBoleto);

					emails.add(email);
				}
			}
		} catch (Exception e) {
			// Any failure, including a failed cast, is printed and swallowed, and the e-mails
			// built up to that point are returned.
			e.printStackTrace();
		}
		return emails;
	}
}
