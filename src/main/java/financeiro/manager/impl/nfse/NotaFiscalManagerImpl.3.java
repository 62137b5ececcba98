package financeiro.manager.impl.nfse;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalAutomacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import jdaap.gui.components.data.DateUtil;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

  /**
   * Generates the automatic service invoice for one transaction. A missing transaction, user or
   * organization throws. Configuration gaps (no single active company, no gateway, automation off,
   * no single service) are only logged and return without an invoice. The finally block runs on
   * every path.
   */
  public void geraNotaFiscalAutomatizada(Transacao transacao) throws RemoteException, GenericException {
    if(transacao == null || transacao.getIdTransacao() == null){
      throw new GenericException("Nenhuma transação informada");
    }

    boolean temErro = false;
    String msgErro = null;
    try{
      Usuario usuario = new Usuario();
      usuario.setIdUsuario(transacao.getId_usuario_alteracao());
      usuario = (Usuario) findByOnlyPrimaryKey(usuario, null);
      if(usuario == null || usuario.getIdUsuario() == null){
        throw new GenericException("Usuário não encontrado.");
      }
      usuario.setId_org(transacao.getId_org());

      // Open transactions match companies configured for "ABERTAS", and paid or partial ones match
      // "RECEBIDAS". Any other situation yields like '', which matches only an empty column value.
      // The subquery keeps only companies linked to the transaction's organization.
      List<NotaFiscalEmpresa> empresa = findByOthersFields(new NotaFiscalEmpresa(), usuario,
          " ne.situacao_transacao_para_nota_fiscal like '"+(Transacao.ABERTO.equals(transacao.getSituacao()) ? "%ABERTAS%" : (Transacao.PAGO.equals(transacao.getSituacao()) || Transacao.PARCIAL.equals(transacao.getSituacao()) ? "%RECEBIDAS%" : ""))+"' "+
          " and ne.id_nota_fiscal_empresa in ( " +
          " \tselect "+
          "\t\t\tneo1.id_nota_fiscal_empresa "+
          "\t\tfrom "+
          "\t\t\ttb_nota_fiscal_empresa_org neo1  " +
          "\twhere  "+
          "\t\tneo1.id_nota_fiscal_empresa = ne.id_nota_fiscal_empresa "+
          "\t\t\tand neo1.id_org = "+transacao.getId_org() +
          " ) AND ne.status = 'ATIVO' ", null, null);
      if(empresa == null || empresa.isEmpty()){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrada nenhuma empresa ATIVA para a organização da parcela.");
        return;
      }
      // Exactly one active company must match, because the invoice cannot choose between several.
      if(empresa.size() > 1){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não existe uma única Empresa ATIVA para a organização da parcela.");
        return;
      }else if(empresa.get(0).getIdNotaFiscalServicoGateway() == null){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrado a configuração do gateway associado a empresa da parcela.");
        return;
      }
      NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(empresa.get(0).getIdNotaFiscalServicoGateway());
      configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);
      if(configGateway == null){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não foi encontrado a configuração do gateway associado a empresa da parcela.");
        return;
      }else if(!Validate.eq(configGateway.getHabilitarAutomatizacao(),1) || Validate.isNullOrEmpty(configGateway.getTomadorAutomatizacao())){
        logger("Configuração de automatização/tomador do gateway não está habilitada ou não foi encontrada.");
        return;
      }

      List<NotaFiscalServico> servico = findByOthersFields(new NotaFiscalServico(), usuario,
          " nf_ser.id_nota_fiscal_empresa = "+empresa.get(0).getIdNotaFiscalEmpresa()+" and nf_ser.status = 'ATIVO' " +
          " and nf_ser.id_nota_fiscal_servico in ( " +
          " \tselect "+
          "\t\t\tnspc1.id_nota_fiscal_servico "+
          " \tfrom  "+
          "\t\ttb_nota_fiscal_servico_plano_conta nspc1  "+
          "\t\tinner join tb_transacao_item ti1 on (ti1.id_plano_conta = nspc1.id_plano_conta) " +
          " \twhere "+
          "\t\t\tnspc1.id_nota_fiscal_servico = nf_ser.id_nota_fiscal_servico " +
          " \t\tand ti1.id_transacao = "+transacao.getIdTransacao()+
          " ) ", null, null);

      // Exactly one active service of the company must share a chart-of-accounts entry with the
      // transaction's items.
      if(servico.isEmpty() || servico.size() != 1){
        logger("Não foi possível gerar a Nota Fiscal de Serviço automática para essa parcela, \npois não existe um único Serviço vinculado a Empresa e a um Plano de Conta correto.");
        return;
      }

      ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
      transacoes.add(transacao);

      Org org = new Org(transacao.getId_org());
      org = (Org) findByOnlyPrimaryKey(org, usuario);
      if(org == null || org.getIdOrg() == null){
        throw new GenericException("Organização não encontrada.");
      }
      NotaFiscalAutomacao nfa = new NotaFiscalAutomacao();
      nfa.setIdTransacao(transacao.getIdTransacao());
      // Records in ERRO are ignored. A retry after a failure therefore creates a new AGUARDANDO
      // record, while an existing pending or concluded record is reused.
      nfa = (NotaFiscalAutomacao) findByPrimaryKey(nfa, usuario, " nfa.status not in ('ERRO') ");
      if(nfa == null || nfa.getIdNotaFiscalAutomacao() == null){
        nfa = new NotaFiscalAutomacao();
        nfa.setIdNotaFiscalAutomacao(getGen(nfa));
        nfa.setIdTransacao(transacao.getIdTransacao());
        nfa.setStatus("AGUARDANDO");
        nfa.setMensagemErro("");
        nfa.setDadosBasicos(usuario, true);
        insert(nfa, usuario);
      }

      geraNotaFiscal(transacoes, servico.get(0), empresa.get(0), DateUtil.getSQLDate(), configGateway.getTomadorAutomatizacao(), false, org, usuario, true);
    }catch (Exception e) {
      e.printStackTrace();
      temErro = true;
      // The message is stored so the finally block can write it into the automation record.
      msgErro = !Validate.isNullOrEmpty(e.getMessage()) ? e.getMessage() : e.getStackTrace().toString();
      throw new GenericException(e);
    }finally{
      // Closes the pending automation record and, on success, removes the earlier error records
      try{
        NotaFiscalAutomacao nfa = new NotaFiscalAutomacao();
        nfa.setIdTransacao(transacao.getIdTransacao());
        nfa.setStatus("AGUARDANDO");
        // Only the record still in AGUARDANDO is closed. The user for the update is the record's
        // last modifier, because the user from the try block is out of scope here.
        nfa = (NotaFiscalAutomacao) findByPrimaryKey(nfa, null);
        if(nfa != null && nfa.getIdNotaFiscalAutomacao() != null){
          Usuario usuario = new Usuario();
          usuario.setIdUsuario(nfa.getId_usuario_alteracao());
          usuario = (Usuario) findByOnlyPrimaryKey(usuario, null);
          nfa.setStatus(temErro ? "ERRO" : "CONCLUIDO");
          nfa.setMensagemErro(msgErro);
          nfa.setDadosBasicos(usuario, false);
          update(nfa, usuario);
          // After a success, the ERRO records of the same transaction are deleted so they no
          // longer show a failure that has since been resolved.
          if(!temErro){
            NotaFiscalAutomacao log = new NotaFiscalAutomacao();
            log.setIdTransacao(transacao.getIdTransacao());
            log.setStatus("ERRO");
            ArrayList<NotaFiscalAutomacao> logs = findByOthersFields(log, usuario);
            if(!logs.isEmpty()){
              deleteAll(logs, usuario);
            }
          }
        }
      }catch (Exception e) {
        // Failures while closing the record are only printed, so they never replace the exception
        // thrown from the try block.
        e.printStackTrace();
      }
    }
  }

  // Replaces the tags of the service's description format with the data of the given transactions
  protected NotaFiscal processaTagsDiscriminacaoServicos(NotaFiscal nota, NotaFiscalServico servico, ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException {
    String discriminacao = servico.getFormatoDiscriminacaoServico();

    SimpleDateFormat sdfPadrao = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfMesAno = new SimpleDateFormat("MM/yyyy");

    if(discriminacao.contains("#DESCRICAO_SERVICO")){
      discriminacao = discriminacao.replaceAll("#DESCRICAO_SERVICO", servico.getDescricao());
    }

    if(discriminacao.contains("#MES_ANO")){
      String meses = "";
      for(Transacao transacao : transacoes){
        meses += ","+sdfMesAno.format(transacao.getDataVencimento());
      }
      // Drops the leading comma, so parcels 3 and 4 become "3,4".
      meses = meses.replaceFirst(",", "");
      discriminacao = discriminacao.replaceAll("#MES_ANO", meses);
    }

    if(discriminacao.contains("#NUM_PARCELA")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        descricao += ","+transacao.getNumeroParcela();
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#NUM_PARCELA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#NUM_PARCELA", "");
      }
    }

    if(discriminacao.contains("#DATA_COMPETENCIA")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        // Transactions without a competence date are skipped. The emptiness check therefore comes
        // before the leading comma is stripped.
        if(transacao.getDataCompetencia() != null){
          descricao += ","+sdfPadrao.format(transacao.getDataCompetencia());
        }
      }
      if(!Validate.isNullOrEmpty(descricao)){
        descricao = descricao.replaceFirst(",", "");
        discriminacao = discriminacao.replaceAll("#DATA_COMPETENCIA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#DATA_COMPETENCIA", "");
      }
    }

    // The tax sentence needs a positive rate. Without one, the tag stays in the text unchanged.
    if(discriminacao.contains("#VALOR_TRIBUTO") && servico.getAliquotaTributos() != null && servico.getAliquotaTributos() > 0){
      String descricao = "";
      Double valor = 0.;
      for(Transacao transacao : transacoes){
        if(transacao.getValor() != null){
          valor += transacao.getValor();
        }
      }
      // The dollar sign is escaped because replaceAll treats "$" in the replacement as a group
      // reference. Example: a total of 1000.00 at a 10% rate gives 1000 × 0.10 = 100.
      descricao += "Valor aprox. dos tributos: R\\$ "+FinanceiroUtil.multiplica(valor, FinanceiroUtil.divide(servico.getAliquotaTributos(), 100., 2), 2) + " ("+servico.getAliquotaTributos()+"%)";
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#VALOR_TRIBUTO", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#VALOR_TRIBUTO", "");
      }
    }

    if(discriminacao.contains("#DATA_VENCIMENTO")){
      String descricao = "";
      for(Transacao transacao : transacoes){
        descricao += ","+sdfPadrao.format(transacao.getDataVencimento());
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#DATA_VENCIMENTO", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#DATA_VENCIMENTO", "");
      }
    }

    if(discriminacao.contains("#PLANOS_CONTA")){
      TransacaoItem ti = new TransacaoItem();
      String where = " AND ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ";
      ArrayList<TransacaoItem> itens = super.findByOthersFields(ti, usuario, where, " pc.descricao ", " ti.id_plano_conta ", null);
      String descricao = "";
      for(TransacaoItem i : itens){
        descricao += ","+i.get_descricaoPlanoConta();
      }
      descricao = descricao.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(descricao)){
        discriminacao = discriminacao.replaceAll("#PLANOS_CONTA", descricao);
      }else{
        discriminacao = discriminacao.replaceAll("#PLANOS_CONTA", "");
      }
    }

    if(discriminacao.contains("#NOSSO_NUMERO") || discriminacao.contains("#COD_BOLETO")){
      BoletoTransacao bt = new BoletoTransacao();
      // Cancelled boletos are left out, and the rest are listed in boleto id order.
      String where = " bt.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") and b.status <> 'CANCELADO' ";
      ArrayList<BoletoTransacao> itens = super.findByOthersFields(bt, usuario, where, " b.id_boleto ", null);
      String nossosNumeros = "";
      String codigosBoletos = "";
      for(BoletoTransacao i : itens){
        if(discriminacao.contains("#COD_BOLETO")){
          codigosBoletos += ","+i.getIdBoleto();
        }
        if(discriminacao.contains("#NOSSO_NUMERO")){
          // Each entry is the nosso número and its check digit joined by "-".
          nossosNumeros += ","+i.get_nossoNumero()+"-"+i.get_digitoVerificador();
        }
      }
      nossosNumeros = nossosNumeros.replaceFirst(",", "");
      codigosBoletos = codigosBoletos.replaceFirst(",", "");
      if(!Validate.isNullOrEmpty(codigosBoletos)){
        discriminacao = discriminacao.replaceAll("#COD_BOLETO", codigosBoletos);
      }else{
        discriminacao = discriminacao.replaceAll("#COD_BOLETO", "");
      }
      if(!Validate.isNullOrEmpty(nossosNumeros)){
        discriminacao = discriminacao.replaceAll("#NOSSO_NUMERO", nossosNumeros);
      }else{
        discriminacao = discriminacao.replaceAll("#NOSSO_NUMERO", "");
      }
    }

    NotaFiscalServicoGateway configGateway = null;
    if(servico.get_idNotaFiscalServicoGateway() != null){
      configGateway = new NotaFiscalServicoGateway();
      configGateway.setIdNotaFiscalServicoGateway(servico.get_idNotaFiscalServicoGateway());
      configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);
    }

    // This sentence is appended after the tag replacements and is added whether or not any tag is
    // present. It is based on the invoice's service value, not on the transaction values.
    if((configGateway != null && Validate.eq(configGateway.getHabilitarValorAproximadoTributos(),1))){
      // Ensures a ";" separates the appended sentence from the text before it.
      if(!discriminacao.substring(discriminacao.length() -1).equals(";")){
        discriminacao += ";";
      }
      Double valor = FinanceiroUtil.multiplica(FinanceiroUtil.divide(configGateway.getAliquotaValorAproximadoTributos(), 100., 2), nota.getValorServicos(), 2);
      String valorTributos = " Valor aproximado dos tributos R$"+valor+" ("+configGateway.getAliquotaValorAproximadoTributos()+"%) Fonte IBPT";
      // Every dot becomes a comma, including in the rate: "R$130.5 (13.45%)" turns into "R$130,5
      // (13,45%)".
      discriminacao += valorTributos.replace(".", ",");
    }

    if(discriminacao.contains("#DESCRICAO_ITENS_TRANSACAO")){
      TransacaoItem ti = new TransacaoItem();
      ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario, " and ti.id_convenio is null and ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ", null, " ti.descricao ", null);
      if(!itens.isEmpty()){
        // Uses literal replace rather than replaceAll, so "$" or "\" in the item descriptions are
        // inserted as they are. Only items without a convenio are listed here.
        discriminacao = discriminacao.replace("#DESCRICAO_ITENS_TRANSACAO", StringUtil.commafyStrings(itens, "descricao"));
      }else{
        discriminacao = discriminacao.replace("#DESCRICAO_ITENS_TRANSACAO", "");
      }
    }

    if(discriminacao.contains("#DESCRICAO_CONVENIO")){
      TransacaoItem ti = new TransacaoItem();
      // The counterpart of the tag above: only items linked to a convenio are listed.
      ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario, " and ti.id_convenio is not null and ti.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ", null, " ti.descricao ", null);
      if(!itens.isEmpty()){
        discriminacao = discriminacao.replace("#DESCRICAO_CONVENIO", StringUtil.commafyStrings(itens, "descricao"));
      }else{
        discriminacao = discriminacao.replace("#DESCRICAO_CONVENIO", "");
      }
    }

    // Caps the text at 1999 characters. The cap is applied to the whole text, including the
    // appended tax sentence, which can therefore be cut off.
    if(discriminacao.length() > 1999){
      discriminacao = discriminacao.substring(0, 1999);
    }

    nota.setDiscriminacaoServico(discriminacao);
    return nota;
  }

}
